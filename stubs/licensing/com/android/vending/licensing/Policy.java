// Stand-in for the licence server library: it always refuses the licence.
package com.android.vending.licensing;

public interface Policy {
}
