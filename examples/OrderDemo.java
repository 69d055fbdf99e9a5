/*
 * Parses the order file named by the first argument and prints its id, customer, status, notes and
 * items. It then sets the status to Shipped, adds a note and a new item priced 3.99, and prints
 * again so both states show.
 */
import example.orders.Order;
import example.orders.anonymous.elements.Order_Item;
import example.orders.enums.Status;

import java.math.BigDecimal;
import java.nio.file.Paths;

/** Reads an order, prints it, changes it and prints it again. */
public class OrderDemo {
  public static void main(String[] args) {
    // args[0] must be present; with no arguments this line throws ArrayIndexOutOfBoundsException.
    Order order = Order.parse(Paths.get(args[0]));
    print(order);
    order.setStatus(Status.Shipped);
    order.getNote().add("fragile");
    Order_Item item = new Order_Item();
    item.setSku("B-7");
    item.setPrice(new BigDecimal("3.99"));
    order.getItem().add(item);
    print(order);
  }

  private static void print(Order order) {
    System.out.println("order " + order.getId() + " for " + order.getCustomer() + ", " + order.getStatus() + ", notes " + order.getNote());
    for (Order_Item item : order.getItem()) {
      System.out.println("  " + item.getQuantity() + " x " + item.getSku() + " at " + item.getPrice());
    }
  }
}
