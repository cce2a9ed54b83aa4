// Stand-in for the barcodescanner (ZBar) library's BarcodeFormat (me.dm7.barcodescanner.zbar, not
// served by any registry here): the format a Result was read in, by name.
package me.dm7.barcodescanner.zbar;

public class BarcodeFormat {

    public static final BarcodeFormat QRCODE = new BarcodeFormat("QRCODE");

    private final String name;

    private BarcodeFormat(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
