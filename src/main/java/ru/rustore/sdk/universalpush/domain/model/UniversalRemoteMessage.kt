package ru.rustore.sdk.universalpush.domain.model

/**
 * Push message.
 *
 * @property data -- data from push notification
 * @property transport -- delivery channel
 */

class UniversalRemoteMessage(

    /**
     * Data from push notification.
     */

    val data: Map<String, String?>,

    /**
     * Raw data.
     */

    val rawData: ByteArray?,

    /**
     * Notification object with displayed data.
     */

    val notification: UniversalNotification?,

    /**
     * Push notification sender ID.
     */

    val senderId: String? = null,

    /**
     * Push notification sender.
     */

    val from: String? = null,

    /**
     * Push notification recipient.
     */

    val to: String? = null,

    /**
     * Collapse key.
     */

    val collapseKey: String? = null,

    /**
     * Message ID.
     */

    val messageId: String? = null,

    /**
     * Push notification type.
     */

    val messageType: String? = null,

    /**
     * Time the notification was sent.
     */

    val sentTime: Long? = null,

    /**
     * Push notification time to live.
     */

    val ttl: Int = 0,

    /**
     * Priority of push notification.
     */
    val priority: Int = 0,

    /**
     * Delivery channel.
     */
    val transport: Transport = Transport.UNKNOWN,
) {
    /**
     * PRIORITY_UNKNOWN equals the constructor's default priority of 0, so a message built without
     * an explicit priority reads as unknown. The ttl default is also 0. These constants do not
     * mirror the numbering used by any particular transport.
     */
    companion object {
        /**
         * Unknown priority.
         */

        const val PRIORITY_UNKNOWN = 0

        /**
         * High priority notification.
         */

        const val PRIORITY_HIGH = 1

        /**
         * Normal priority notification.
         */

        const val PRIORITY_NORMAL = 2
    }
}
