package agreement

/** The order button's flow, as the order screens name it. */
typealias CreateOrderFlow = AgreementFlow
