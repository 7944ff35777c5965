package listenable

import com.google.common.util.concurrent.ListenableFuture

typealias ListenableResult = ListenableFuture<Any?>
