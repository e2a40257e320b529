package com.tapjoy;

/** Stand-in (see Tapjoy). */
public interface TJEarnedCurrencyListener {
    void onEarnedCurrency(String currencyName, int amount);
}
