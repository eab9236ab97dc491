/*
 * Builds rows for a list of PackItem messages, each with optional sender and pack icons. For rows
 * whose fromId is "0" it shows the icon of pack 1. It prefers an AES-encrypted copy in external
 * app storage, decrypted with the key given to the constructor, and falls back to a plain copy in
 * internal storage. Pack icons, when the item names one, come from PNG files in the internal
 * packimages directory.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.security.Key;

import javax.crypto.Cipher;

public class PackListAdapter extends ArrayAdapter<PackItem> {

    Context context;
    int rowLayout;
    PackItem items[] = null;
    Key key;

    public PackListAdapter(Context context, int rowLayoutResourceId, PackItem[] data, Key secretKey) {

        super(context, rowLayoutResourceId, data);
        key = secretKey;
        this.rowLayout = rowLayoutResourceId;
        this.context = context;
        this.items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(rowLayout, parent, false);
        }

        PackItem item = items[position];

        // Only the external copy is treated as encrypted. When it is absent the path switches to
        // internal storage and the file is decoded directly.
        if (item.fromId.equals("0")) {
            File appDir = App.getContext().getExternalFilesDir(null);
            File dir = new File(appDir, "packs");
            File packdir = new File(dir, Integer.toString(1));
            File packImage = new File(packdir, "pack@2x.png");
            Boolean encrypted = true;
            if (!packImage.exists()) {
                dir = App.getContext().getDir("packs", Context.MODE_PRIVATE);
                packdir = new File(dir, Integer.toString(1));
                packImage = new File(packdir, "pack@2x.png");
                encrypted = false;
            }

            ImageView fromIcon = (ImageView) rowView.findViewById(R.id.fromicon);

            if (encrypted) {
                try (FileInputStream fis = new FileInputStream(packImage)) {
                    final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, key);

                    byte[] decryptedBitmapAsByteArray;
                    // The whole file is read into a buffer sized from its length and decrypted in
                    // one doFinal call, which also strips the PKCS5 padding. The result is decoded
                    // as an image and shrunk to an icon.
                    byte[] encryptedBitmapAsByteArray = new byte[(int) packImage.length()];
                    fis.read(encryptedBitmapAsByteArray);
                    decryptedBitmapAsByteArray = cipher.doFinal(encryptedBitmapAsByteArray);
                    fromIcon.setImageBitmap(BitmapUtil.toIconBitmap(BitmapFactory.decodeByteArray(decryptedBitmapAsByteArray, 0, decryptedBitmapAsByteArray.length)));
                } catch (Exception e) {
                    // Any failure while opening, decrypting or decoding is logged and leaves the
                    // sender icon empty.
                    Crashlytics.logException(e);
                    fromIcon.setImageDrawable(null);
                }
            } else {
                fromIcon.setImageBitmap(BitmapUtil.toIconBitmap(BitmapFactory.decodeFile(packImage.getPath())));
            }
        }

        TextView messageText = (TextView) rowView.findViewById(R.id.message);
        messageText.setTypeface(App.regularTypeface);
        messageText.setText(item.message);

        // Only ids above 0 are looked up. Unlike the sender icon, this image is set as decoded,
        // without passing through toIconBitmap.
        if (item.packImageId > 0) {

            File dir = App.getContext().getDir("packimages", Context.MODE_PRIVATE);
            File file = new File(dir, item.packImageId + ".png");

            ImageView packIcon = (ImageView) rowView.findViewById(R.id.packicon);
            if (file.exists()) {
                packIcon.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            }
        }

        return rowView;
    }

}
