// Stand-in for the licence server library: it always refuses the licence.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	enum ApplicationErrorCode {
		NOT_MARKET_MANAGED
	}
}
