/*
 * Defines a closed set of message kinds as sealed subclasses, so a when expression over
 * OrderMessage can cover every case without an else branch. Some carry ready text, while others
 * carry a function that produces text from a Context.
 */
package app.model

import android.content.Context
import com.priravik.priravik.struct.Country
import com.priravik.priravik.struct.Option

sealed class OrderMessage {

    class CountryMessage(val type: String?, val currentCountry: Country?) : OrderMessage()
    class PlainTextMessage(val text: CharSequence?) : OrderMessage()
    class TextOnlyMessage(val text: CharSequence?) : OrderMessage()
    class HintTextMessage(val hint: CharSequence?) : OrderMessage()
    /**
     * The text is built only when the receiver calls the function, and the Context it passes may
     * be null.
     */
    class HeaderMessage(val text: Function1<Context?, CharSequence?>) : OrderMessage()
    class FooterMessage(val text: Function1<Context?, CharSequence?>) : OrderMessage()
    class HintMessage(val text: Function1<Context?, CharSequence?>) : OrderMessage()
    class CaptionMessage(val text: Function1<Context?, CharSequence?>) : OrderMessage()
    class TitleMessage(val text: Function1<Context?, CharSequence?>) : OrderMessage()
    class SubtitleMessage(val text: Function1<Context?, CharSequence?>) : OrderMessage()
    class IndexedTextMessage(val text: CharSequence?, val index: Int?) : OrderMessage()
    class PositionMessage(val index: Int?) : OrderMessage()

    /**
     * These payloadless kinds are classes, not objects, so each instance is distinct and checks
     * must use is rather than ==.
     */
    class ClearedMessage : OrderMessage()
    class LoadingMessage : OrderMessage()
    class OptionListMessage(val options: List<Option>?) : OrderMessage()
    class IndexMessage(val index: Int?) : OrderMessage()
    class EmptyMessage : OrderMessage()
    class IdleMessage : OrderMessage()
    class DismissedMessage : OrderMessage()
}
