/*
 * An immutable pair of two values. Two pairs are equal when both parts match under Objects.equals,
 * whatever their type parameters. The hash XORs the two part hashes, with null counted as 0.
 * toString prints the parts separated by a space, so Pair("a", null) prints as "Pair{a null}".
 */
package com.a.a.util;

import com.soltevik.app.text.StringUtils;

import java.util.Objects;

public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Pair)) {
            return false;
        } else {
            Pair<?, ?> his = (Pair)other;
            return Objects.equals(his.first, this.first) && Objects.equals(his.second, this.second);
        }
    }

    @Override
    public int hashCode() {
        int firstHash;
        if (this.first == null) {
            firstHash = 0;
        } else {
            firstHash = this.first.hashCode();
        }

        int secondHash;
        if (this.second == null) {
            secondHash = 0;
        } else {
            secondHash = this.second.hashCode();
        }

        // Because XOR is symmetric, swapped pairs hash alike, and two equal parts cancel to 0.
        return firstHash ^ secondHash;
    }

    @Override
    public String toString() {
        return StringUtils.newBuilder("Pair{").append(String.valueOf(this.first)).append(" ").append(String.valueOf(this.second)).append("}").toString();
    }
}
