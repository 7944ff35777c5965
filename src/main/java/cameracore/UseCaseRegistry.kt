package cameracore

class UseCaseRegistry {
    // The use cases that are active.
    class ActiveSet : HashSet<Any>()
}
