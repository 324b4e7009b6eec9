/*
 * Checks how executeReq turns a reply or an exception into a state. Code 200 gives success, marked
 * empty when data is null. Any other code, or none, gives failure with that code and message, and
 * a thrown exception gives an error state.
 */
package com.jalvitix.basic.net

import com.evmetor.renx.net.ApiResponse
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ExecuteReqTest {

    private fun <T> outcome(block: suspend () -> BaseResp<T>): String = when (val s = runBlocking { executeReq(block) }) {
        is SuccessState -> "success empty=${s.isEmpty} ${s.resp}"
        is FailedState -> "failed ${s.errorCode} ${s.errorMsg}"
        is ErrorState -> "error ${s.throwable}"
        is DefaultState -> "default"
    }

    @Test
    fun mapsRepliesAndExceptionsToStates() {
        assertEquals("success empty=false d", outcome { ApiResponse("d", "200", "ok") })
        assertEquals("success empty=true null", outcome { ApiResponse(null, "200", "ok") })
        assertEquals("failed 400 bad", outcome { ApiResponse("d", "400", "bad") })
        assertEquals("failed null null", outcome { ApiResponse(null, null, null) })
        assertEquals("error java.io.IOException: down", outcome<String> { throw IOException("down") })
    }
}
