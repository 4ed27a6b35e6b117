// Stand-in for NeoForge's net.neoforged.neoforge.transfer.transaction.TransactionContext (host API), written from the mod's callers.
package net.neoforged.neoforge.transfer.transaction;

/** An open transaction, as handed to the operations that take part in it. */
public sealed interface TransactionContext permits Transaction {
}
