/*
 * Equality and hash cover all three items and allow nulls.
 */
package kd.bos.dataentity;

import java.util.Objects;

/**
 * 宿主平台替身：三元组，按三项取值相等。
 */
public class ThreeTuple<A, B, C> {

    public A item1;
    public B item2;
    public C item3;

    public ThreeTuple(A item1, B item2, C item3) {
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ThreeTuple)) {
            return false;
        }
        ThreeTuple<?, ?, ?> other = (ThreeTuple<?, ?, ?>) o;
        return Objects.equals(item1, other.item1) && Objects.equals(item2, other.item2) && Objects.equals(item3, other.item3);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item1, item2, item3);
    }
}
