// Stand-in for Google Play services' Task API (Task, TaskCompletionSource, listeners): the result
// of a Play services call, completed once with a value or an exception.
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
  fun onSuccess(result: T)
}

fun interface OnFailureListener {
  fun onFailure(exception: Exception)
}

fun interface OnCompleteListener<T> {
  fun onComplete(task: Task<T>)
}

class Task<T> internal constructor() {
  private val listeners = mutableListOf<(Task<T>) -> Unit>()
  private var value: T? = null

  @Volatile
  var isComplete = false
    private set

  var exception: Exception? = null
    private set

  val isSuccessful: Boolean get() = isComplete && exception == null

  @Suppress("UNCHECKED_CAST")
  val result: T
    get() {
      check(isComplete) { "Task is not yet complete" }
      exception?.let { throw RuntimeException(it) }
      return value as T
    }

  internal fun complete(result: T?, error: Exception?): Boolean {
    val toRun = synchronized(this) {
      if (isComplete) return false
      value = result
      exception = error
      isComplete = true
      listeners.toList().also { listeners.clear() }
    }
    toRun.forEach { it(this) }
    return true
  }

  /**
   * Listeners run at once on the completing or adding thread, unlike Play services, which runs
   * listeners added without an executor on the main thread.
   */
  private fun listen(listener: (Task<T>) -> Unit): Task<T> {
    val now = synchronized(this) { if (!isComplete) listeners.add(listener); isComplete }
    if (now) listener(this)
    return this
  }

  fun addOnCompleteListener(listener: OnCompleteListener<T>) = listen { listener.onComplete(it) }

  @Suppress("UNCHECKED_CAST")
  fun addOnSuccessListener(listener: OnSuccessListener<in T>) =
    listen { if (it.isSuccessful) listener.onSuccess(it.value as T) }

  fun addOnFailureListener(listener: OnFailureListener) =
    listen { task -> task.exception?.let { listener.onFailure(it) } }
}

class TaskCompletionSource<T> {
  val task = Task<T>()

  /**
   * A second completion is silently ignored, unlike Play services, whose setResult and
   * setException throw IllegalStateException.
   */
  fun setResult(result: T) {
    task.complete(result, null)
  }

  fun trySetResult(result: T): Boolean = task.complete(result, null)

  fun setException(exception: Exception) {
    task.complete(null, exception)
  }

  fun trySetException(exception: Exception): Boolean = task.complete(null, exception)
}

object Tasks {
  fun <T> forResult(result: T): Task<T> = TaskCompletionSource<T>().apply { setResult(result) }.task

  fun <T> forException(exception: Exception): Task<T> =
    TaskCompletionSource<T>().apply { setException(exception) }.task
}
