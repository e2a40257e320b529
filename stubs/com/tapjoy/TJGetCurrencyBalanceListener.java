package com.tapjoy;

/** Stand-in (see Tapjoy). */
public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String errorMessage);
}
