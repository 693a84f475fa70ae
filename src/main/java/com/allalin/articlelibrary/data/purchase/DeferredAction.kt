/*
 * Runs one of two deferred calls from c. Mode 0 goes to ItemWasBought2.onAcknowledgeCounted, and
 * any other mode calls R on the w of owner. Each branch casts owner and payload, so a mode paired
 * with the wrong owner type throws ClassCastException.
 */
package com.allalin.articlelibrary.data.purchase

import gb.l_2
import kotlin.jvm.internal.q_2
import ub.a_2
import uc.b_2
import uc.p_2
import java.io.IOException

// mode selects which deferred call runs
internal class DeferredAction(val index: Int, val mode: Int, val owner: Any, val payload: Any) : a_2 {

    override fun c(): Any? {
        return when (mode) {
          0 -> {
              TWXPurchaseRepository.ItemWasBought2.onAcknowledgeCounted(owner as q_2, index, payload as j5.a_2)
          }
          else -> {
              val connection = owner as p_2
              val streamId = index
              val errorCode = payload as b_2
              try {
                  connection.w.R(streamId, errorCode)
              } catch (e: IOException) {
                  // An IOException is not rethrown: it goes to e with PROTOCOL_ERROR as both
                  // codes, and c still returns l_2.a.
                  connection.e(b_2.PROTOCOL_ERROR, b_2.PROTOCOL_ERROR, e)
              }
              l_2.a
          }
        }
    }
}
