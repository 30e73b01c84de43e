/*
 * Keeps one long-lived HTTP location stream open and passes each text line of its body to a
 * callback. startLocationStream sends the request on the IO scheduler and turns the response body
 * into a line-by-line Observable through createLineStream. Lines reach the callback on that
 * background thread because no observeOn is applied. The subscription field is the shared state:
 * while it is non-null, further start calls do nothing. An error schedules a delayed restart with
 * the callback's own params, while completion just disconnects.
 */
package product.clicklabs.jugnoo.home

import android.os.Handler
import android.os.Looper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import okhttp3.ResponseBody
import okio.BufferedSource
import product.clicklabs.jugnoo.retrofit.RestClient2
import product.clicklabs.jugnoo.utils.Log

class StreamClient {
    private val tag = StreamClient::class.java.simpleName
    private val disposables = lazy { ArrayList<Disposable>() }
    @Volatile private var subscription: Disposable? = null
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Supplies the request params, which are sent again on every reconnect, and receives each raw
     * line of the response.
     */
    interface LocationStreamCallback {
        val params: HashMap<String, String>
        fun onLocation(locationResponse: String)
    }

    /**
     * Emits the body of [source] line by line until it is exhausted.
     * A closed socket ends the stream instead of raising an error.
     */
    private fun createLineStream(source: BufferedSource): Observable<String> {
        return Observable.create { emitter: ObservableEmitter<String> ->
            var socketClosed = false
            try {
                // Checking disposal before each read lets a dispose stop the loop after the
                // current line instead of reading the rest of the body.
                while (!emitter.isDisposed && !source.exhausted()) {
                    if (!emitter.isDisposed) {
                        emitter.onNext(source.readUtf8Line()!!)
                    }
                }
                if (!emitter.isDisposed) {
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                Log.e(tag, "Exception e=$e")
                e.printStackTrace()
                // A socket closed under a pending read ends the stream normally, so the
                // subscriber's completion path runs instead of the error path that would
                // reconnect.
                if (e.message == "Socket closed") {
                    socketClosed = true
                    if (!emitter.isDisposed) {
                        emitter.onComplete()
                    }
                } else if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            } finally {
                // The source is closed on every exit from the try, whether it was exhausted,
                // disposed or failed.
                source.close()
            }
            if (!socketClosed && !emitter.isDisposed) {
                emitter.onComplete()
            }

        }


    }

    private fun reconnectWithDelay(callback: LocationStreamCallback) {
        Log.e(tag, "reconnectWithDelay callback=$callback")
        // Disconnecting first clears the subscription, so the delayed start is not skipped by the
        // null check in startLocationStream.
        disconnect()
        // Reconnect runs on the main thread after 5000 ms; a disconnect before then cancels it.
        handler.postDelayed({
            Log.e(tag, "reconnect startLocationStream callback=$callback")
            startLocationStream(callback.params, callback)
        }, 5000)
    }

    @Synchronized
    fun startLocationStream(params: HashMap<String, String>, callback: LocationStreamCallback) {
        // A second start while a stream is active is ignored, which keeps at most one stream per
        // client.
        if (subscription == null) {
            subscription = RestClient2.getApiService().streamLocation(params)
                    .subscribeOn(Schedulers.io())
                    .flatMap { response: ResponseBody -> createLineStream(response.source()) }
                    .subscribe(Consumer { t ->
                        Log.d(tag, "onSuccess t=$t")
                        // Lines that arrive after disconnect has disposed or cleared the
                        // subscription are dropped.
                        if (subscription != null && !subscription!!.isDisposed) {
                            Log.d(tag, "onSuccess isDisposed=not")
                            callback.onLocation(t)
                        }
                    }, Consumer<Throwable> { e: Throwable ->
                        Log.e(tag, "onError e=$e")
                        reconnectWithDelay(callback)
                    }, Action {
                        Log.i(tag, "onFinish")
                        if (subscription != null) {
                            // Completion, including the socket-closed case, only tears the stream
                            // down and schedules no reconnect.
                            disconnect()
                        }
                    })
        }
    }

    @Synchronized
    fun disconnect() {
        handler.removeCallbacksAndMessages(null)
        if (subscription != null) {
            if (!subscription!!.isDisposed) {
                subscription!!.dispose()
            }
            // Nulling the field is what lets the next startLocationStream call open a new stream.
            subscription = null
        }
    }
}
