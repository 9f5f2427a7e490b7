// Stand-in for com.pos.device.picc.PiccReaderCallback of the Huazhirong POS device SDK: the search result
// (ret 0 and cardType 7 = an ID card).
package com.pos.device.picc;

public interface PiccReaderCallback {
    void onSearchResult(int ret, int cardType);
}
