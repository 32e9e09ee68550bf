// Stand-in for Merlin (com.novoda.merlin): Connectable, told when the network connects.
package com.novoda.merlin;

public interface Connectable {
    void onConnect();
}
