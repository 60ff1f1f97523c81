/*
 * Keeps each element as both key and value of an insertion-ordered map, so canonicalOf returns the
 * stored instance that equals a probe.
 */
package com.soltevik.app.chain;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class CanonicalSet<T> extends AbstractSet<T> {

  private final LinkedHashMap<T, T> map = new LinkedHashMap<T, T>();

  @Override
  public boolean add(T object) {
    // A duplicate returns false but replaces the stored value, so canonicalOf then yields the
    // newer instance while iteration keeps the first key.
    return map.put(object, object) == null;
  }

  @Override
  public void clear() {
    map.clear();
  }

  @Override
  public boolean contains(Object object) {
    return map.containsKey(object);
  }

  public T canonicalOf(T key) {
    return map.get(key);
  }

  @Override
  public Iterator<T> iterator() {
    return map.keySet().iterator();
  }

  @Override
  public boolean remove(Object object) {
    return map.remove(object) != null;
  }

  @Override
  public int size() {
    return map.size();
  }
}
