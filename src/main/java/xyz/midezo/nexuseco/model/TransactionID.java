/*
 * Immutable value holding one stored transaction: its id, sender and receiver UUIDs, amount, type
 * and time. The constructor sets all of them once, and the getters expose them.
 */
package xyz.midezo.nexuseco.model;

import java.sql.Timestamp;
import java.util.UUID;

/**
 * One recorded transaction.
 */
public class TransactionID {

    /**
     * The row's id string; the class as a whole models the full transaction, not only this id.
     */
    private final String transactionID;
    private final UUID senderUUID;
    private final UUID receiverUUID;
    private final double amount;
    private final TransactionType transactionType;
    /**
     * The getter returns this same Timestamp object, so a caller that mutates it changes this
     * record.
     */
    private final Timestamp transactionTime;

    public TransactionID(String transactionID, UUID senderUUID, UUID receiverUUID, double amount,
                         TransactionType transactionType, Timestamp transactionTime) {
        this.transactionID = transactionID;
        this.senderUUID = senderUUID;
        this.receiverUUID = receiverUUID;
        this.amount = amount;
        this.transactionType = transactionType;
        this.transactionTime = transactionTime;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public UUID getSenderUUID() {
        return senderUUID;
    }

    public UUID getReceiverUUID() {
        return receiverUUID;
    }

    public double getAmount() {
        return amount;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public Timestamp getTransactionTime() {
        return transactionTime;
    }
}
