/*
 * Stand-in for the async/await library for Android (co.metalab.asyncawait), which no registry
 * serves: only the members that SalesPop calls, written from its callers, on kotlinx-coroutines.
 * An async block runs on the main thread; await runs its work off the main thread and resumes on
 * the main thread. What the block or its awaits throw reaches onError (an await's failure as the
 * cause of an AsyncException), and finally runs after either; cancelled blocks call neither.
 */
package co.metalab.asyncawait

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Response
import java.util.WeakHashMap

/** A failure inside an await block, carried as the cause. */
class AsyncException(cause: Throwable) : Exception(cause)

/** A non-2xx answer to a Retrofit call. */
class RetrofitHttpError(val errorResponse: Response<*>) : Exception("HTTP ${errorResponse.code()} ${errorResponse.message()}")

class AsyncController internal constructor() {
    private var errorHandler: ((Exception) -> Unit)? = null
    private var finallyHandler: (() -> Unit)? = null

    fun onError(handler: (Exception) -> Unit): AsyncController = apply { errorHandler = handler }

    fun finally(handler: () -> Unit): AsyncController = apply { finallyHandler = handler }

    suspend fun <V> await(block: () -> V): V = awaitOffMain(block)

    internal fun fail(e: Exception) {
        errorHandler?.invoke(e) ?: throw e
    }

    internal fun end() {
        finallyHandler?.invoke()
    }
}

/** The async blocks started by one receiver, so that they can be cancelled together. */
class AsyncBlocks internal constructor() {
    internal val jobs = mutableListOf<Job>()

    fun cancelAll() {
        jobs.toList().forEach { it.cancel() }
        jobs.clear()
    }
}

private val blocksByReceiver = WeakHashMap<Any, AsyncBlocks>()

val Any.async: AsyncBlocks
    get() = synchronized(blocksByReceiver) { blocksByReceiver.getOrPut(this) { AsyncBlocks() } }

/**
 * Starts block on the main thread at its next turn, so that onError and finally can be chained
 * first.
 */
fun <T> Any.async(block: suspend AsyncController.() -> T): AsyncController {
    val controller = AsyncController()
    val blocks = this.async
    val job = MainScope().launch {
        try {
            controller.block()
        } catch (e: CancellationException) {
            return@launch
        } catch (e: Exception) {
            controller.fail(e)
        }
        controller.end()
    }
    synchronized(blocksByReceiver) { blocks.jobs += job }
    job.invokeOnCompletion { synchronized(blocksByReceiver) { blocks.jobs -= job } }
    return controller
}

private suspend fun <V> awaitOffMain(block: () -> V): V = withContext(Dispatchers.IO) {
    try {
        block()
    } catch (e: Exception) {
        throw AsyncException(e)
    }
}

/** Executes call off the main thread and gives its body, or throws on a non-2xx answer. */
@Suppress("UNCHECKED_CAST")
suspend fun <V> awaitSuccessful(call: Call<V>): V = awaitOffMain {
    val response = call.execute()
    if (!response.isSuccessful) throw RetrofitHttpError(response)
    response.body() as V
}

@JvmName("awaitSuccessfulCall")
suspend fun <V> Call<V>.awaitSuccessful(): V = awaitSuccessful(this)
