/*
 * Immutable holder of two values with value equality. equals compares both parts with
 * Objects.equals, so a null matches a null. hashCode hashes the same two parts, which keeps it
 * consistent with equals. toString prints the pair as (first, second).
 */
package gw.xml.util;

import java.util.Objects;

public final class Pair<A, B> {
  private final A _first;
  private final B _second;

  public Pair(A first, B second) {
    _first = first;
    _second = second;
  }

  public A getFirst() {
    return _first;
  }

  public B getSecond() {
    return _second;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Pair && Objects.equals(_first, ((Pair<?, ?>) o)._first) && Objects.equals(_second, ((Pair<?, ?>) o)._second);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_first, _second);
  }

  @Override
  public String toString() {
    return "(" + _first + ", " + _second + ")";
  }
}
