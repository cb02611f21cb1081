package messages

import com.priravik.priravik.struct.status.ServicesDialog

/** A message asking the trip screen of [orderId] to show a services dialog. */
class ServicesDialogMessage(val orderId: Long, val servicesDialog: ServicesDialog?)
