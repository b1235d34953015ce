/*
 * Contract for objects exposing an integer sort value that can be read and reassigned.
 */
package live.alice.red.utils;

public interface CompLevel {
    int getSort();
    void setSort(int s);
}
