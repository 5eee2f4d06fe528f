/*
 * Filters Bluetooth LE advertisements on a fixed 16-byte pattern and, for matching packets, reads
 * two big-endian 16-bit values and turns the signal strength into two distance strings through the
 * helper methods, each cut to four characters. A small Kalman filter for smoothing a series of
 * readings is nested alongside.
 */
package com.valmerel.test2019.Beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BeaconScan {


    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            boolean uuidMatches = true;
            // Bytes 9 through 24 of the raw record must each equal 0xcc, and the first mismatch
            // ends the loop; the record needs at least 29 bytes for the reads below.
            for (int i = 9; i < 25; i++) {
                if (scanRecord[i] != (byte) 0xcc) {
                    uuidMatches = false;
                    break;
                }
            }
            if (uuidMatches) {
                int major = ((scanRecord[25] & 0xff) << 8) + (scanRecord[26] & 0xff);
                int minor = ((scanRecord[27] & 0xff) << 8) + (scanRecord[28] & 0xff);
                String distance = getDistance(rssi, -62);
                String accuracy = calculateDistance(-62, rssi);

            }
        }

        // With n = 2, an rssi of -72 and txPower of -62 give 10^(10/20) = 3.1622..., returned as
        // "3.16"; Math.min guards shorter strings.
        private String getDistance(double rssi, int txPower) {
            /*
             * RSSI = TxPower - 10 * n * lg(d)
			 * n = 2 (in free space)
			 * 
			 * d = 10 ^ ((TxPower - RSSI) / (10 * n))
			 */

            String distance = String.valueOf(Math.pow(10d, (txPower - rssi) / (10 * 2)));
            return distance.substring(0, Math.min(4, distance.length()));
        }


        protected String calculateDistance(int txPower, double rssi) {
            if (rssi == 0) {
                return String.valueOf(-1.0);
            }

            double ratio = rssi * 1.0 / txPower;
            if (ratio < 1.0) {
                return String.valueOf(Math.pow(ratio, 10))
                        .substring(0, 4);
            } else {
                // Example: rssi equal to txPower gives ratio 1.0, so 0.89976 + 0.111 = 1.01076,
                // returned as "1.01".
                double accuracy = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
                return String.valueOf(accuracy)
                        .substring(0, 4);
            }
        }


        class KalmanFilter {
            private double Q = 0.00001;
            private double R = 0.001;
            private double X = 0, P = 1, K;

            KalmanFilter(double initValue) {
                X = initValue;
            }

            private void measurementUpdate() {
                // From P = 1, K is about 0.999, so the first measurement is taken almost whole; P
                // then falls to about 0.001 and the next K is near 0.5, so later readings move X
                // less.
                K = (P + Q) / (P + Q + R);
                P = R * (P + Q) / (R + P + Q);
            }

            public double update(double measurement) {
                measurementUpdate();
                X = X + (measurement - X) * K;
                return X;
            }
        }

    };
}
