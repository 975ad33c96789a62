// Stand-in.
package net.milkbowl.vault.economy;
public class EconomyResponse {
    public enum ResponseType { SUCCESS, FAILURE, NOT_IMPLEMENTED }
    public final double amount, balance;
    public final ResponseType type;
    public final String errorMessage;
    public EconomyResponse(double a, double b, ResponseType t, String e) { amount = a; balance = b; type = t; errorMessage = e; }
    public boolean transactionSuccess() { return type == ResponseType.SUCCESS; }
}
