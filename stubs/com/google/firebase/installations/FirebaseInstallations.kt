// Stand-in for a cloud installations service. Nothing tells what d() does, so it only records that
// it ran for the object.
package com.google.firebase.installations

class FirebaseInstallations {
    var ran = false

    companion object {
        fun d(target: FirebaseInstallations) {
            target.ran = true
        }
    }
}
