package xyz.midezo.nexuseco.model;

/**
 * The kinds of recorded transactions. A payment is recorded twice, as SENT and RECEIVED; admin
 * changes are recorded once, with the target as receiver.
 */
public enum TransactionType {
    RECEIVED, SENT, ADMIN_RECEIVED, ADMIN_DEDUCTED
}
