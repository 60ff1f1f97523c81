/*
 * Holds two values, with null-safe value equality and a hash built from both.
 */
package com.soltevik.app.chain;

public class Pair<T1, T2> {

  private final T1 first;
  private final T2 second;

  public Pair(T1 first, T2 second) {
    this.first = first;
    this.second = second;
  }

  public T1 getFirst() {
    return first;
  }

  public T2 getSecond() {
    return second;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof Pair)) return false;
    Pair that = (Pair) other;
    return (this.first == null ? that.first == null : this.first.equals(that.first)) &&
      (this.second == null ? that.second == null : this.second.equals(that.second));
  }

  @Override
  public int hashCode() {
    int hash = 0;
    if (first != null) hash ^= first.hashCode();
    // XOR makes the hash symmetric, so Pair(a, b) and Pair(b, a) hash alike, and a pair of two
    // equal values hashes to 0.
    if (second != null) hash ^= second.hashCode();
    return hash;
  }
}
