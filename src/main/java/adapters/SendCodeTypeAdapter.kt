package adapters

import android.content.Context
import android.widget.ArrayAdapter
import com.priravik.priravik.struct.SendCodeType

/** The ways to resend a login code, one line each, for the resend popup. */
class SendCodeTypeAdapter(context: Context, types: List<SendCodeType>) : ArrayAdapter<String>(
    context, android.R.layout.simple_list_item_1, types.map { it.title ?: it.codeType()?.value.orEmpty() }
)
