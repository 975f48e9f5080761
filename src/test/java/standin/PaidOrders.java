package standin;

/** Test code alone marks an order paid, as the payment server would once its player has paid; the stand-in never does. */
public final class PaidOrders {
    private PaidOrders() {
    }

    /** Marks the orders made for the game order paid. */
    public static void pay(String gameOrderId) {
        for (PaymentArea.Order o : PaymentArea.ORDERS.values()) {
            if (gameOrderId.equals(o.gameOrderId)) o.status = PaymentArea.PAID;
        }
    }
}
