/*
 * Loads images over HTTP on a fixed pool of three threads, downsamples them, and sets them on an
 * ImageView from the UI thread. Decoded bitmaps are kept in a small in-memory map keyed by URL, so
 * a repeat URL is applied at once without a download. Each load tags the view with its URL, and a
 * downloaded result is shown only if that tag still matches. A newer load on the same view therefore
 * wins over a slower earlier one, and any failure leaves the view as it was.
 */
package id.ralleto.membercard

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

object ArticleImageLoader {
    private val executor = Executors.newFixedThreadPool(3)
    private val cache = LinkedHashMap<String, Bitmap>()

    fun load(image: ImageView, url: String) {
        if (url.isEmpty()) return
        image.tag = url
        synchronized(cache) { cache[url] }?.let {
            image.setImageBitmap(it)
            return
        }
        executor.execute {
            var conn: HttpURLConnection? = null
            try {
                conn = (URL(url).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 12000
                    readTimeout = 15000
                    setRequestProperty("Accept", "image/*")
                }
                val bytes = conn.inputStream.use { it.readBytes() }
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
                var sample = 1
                // Doubles the sample size while halving once more still leaves at least 720x480.
                // For example, 3000x2000 gives sample 4, decoding about 750x500. A failed bounds
                // decode reports negative sizes, so the sample stays 1.
                while (bounds.outWidth / (sample * 2) >= 720 && bounds.outHeight / (sample * 2) >= 480) sample *= 2
                val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
                if (bmp != null) {
                    synchronized(cache) {
                        // There is no per-entry eviction: once more than 24 bitmaps are held the
                        // whole map is emptied, so it never exceeds 25 entries.
                        if (cache.size > 24) cache.clear()
                        cache[url] = bmp
                    }
                    image.post { if (image.tag == url) image.setImageBitmap(bmp) }
                }
            } catch (_: Exception) {
            } finally {
                conn?.disconnect()
            }
        }
    }
}
