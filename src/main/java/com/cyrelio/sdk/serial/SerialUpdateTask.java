/*
 * Sends firmware packets in order on a background thread and reports progress and the result to
 * the client. Progress starts at 10 in onPreExecute and rises toward 100 after each acknowledged
 * packet. The final code goes to callbackHandler: 4099 on success, otherwise 4100 with the code
 * and its description.
 */
package com.cyrelio.sdk.serial;

import android.os.AsyncTask;

import com.cyrelio.sdk.utils.CardCode;

import java.util.List;

class SerialUpdateTask extends AsyncTask<String, Integer, Integer> {

    private List packets;
    final SerialReadClient client;

    public SerialUpdateTask(SerialReadClient client, List packets) {
        this.client = client;
        this.packets = packets;
    }

    @Override
    protected Integer doInBackground(String... params) {
        int ret;
        // A null list gives 9; an empty list on an open port gives 0, which counts as success.
        if (packets == null) {
            return 9;
        }
        int size = packets.size();
        ret = client.checkConAvailable();
        int retCmd;
        // Set for the whole transfer; onPostExecute clears it.
        client.readFlag = true;
        if (ret == 0) {
            for (int offset = 0; offset < size; offset++) {
                try {
                    // Packets are numbered from 1 and carry the total count, e.g. the third of
                    // five is sent as (5, 3).
                    retCmd = client.sendUpdatePacket(size, offset + 1,
                            (byte[]) packets.get(offset));

                    if (retCmd == 0) {
                        ret = 0;
                        // offset is zero-based, e.g. with 4 packets the values after each send are
                        // 10, 32, 55 and 77.
                        float uptp = 10 + ((float) 90 * (float) offset /
                                (float) size);
                        this.publishProgress((int) (uptp));
                    } else {
                        // The first failing packet stops the transfer, and its code becomes the
                        // result.
                        ret = retCmd;
                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ret = 9;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        client.readFlag = false;
        // Both the code and its description go to callbackHandler; arg1 and arg2 both hold the
        // code.
        if (result == 0) {
            client.callbackHandler.sendEmptyMessage(4099);
        } else {
            client.callbackHandler.obtainMessage(4100, result.intValue(),
                    result.intValue(), CardCode.errorCodeDescription(result))
                    .sendToTarget();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (client.clientCallback != null) {
            client.clientCallback.updateProgress(values[0]);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (client.clientCallback != null) {
            client.clientCallback.updateProgress(10);
        }
    }

}
