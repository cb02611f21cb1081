package app.interactor

import app.model.OrderMessage

/**
 * Интерфейс для обработки значения и получения сообщения для показа
 */
interface ValueProcessor {
    /**
     * Suspending, so building the message may load data first.
     */
    suspend fun process(value: ErrorCode): OrderMessage?
}
