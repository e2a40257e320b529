package com.tapjoy;

/** Stand-in (see Tapjoy). */
public interface TJSpendCurrencyListener {
    void onSpendCurrencyResponse(String currencyName, int balance);

    void onSpendCurrencyResponseFailure(String errorMessage);
}
