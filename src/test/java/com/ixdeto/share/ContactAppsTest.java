/*
 * Tests ContactAppsActivity, which receives a contact's number in the "mobileNo" extra and lists
 * the apps that contact shows. The first test stores two apps for another customer through
 * updateApps, each with a Base64-encoded 8x8 PNG as its icon. It then expects two rows, with Chat
 * first although Maps was sent first, and an icon that decodes back to an 8-pixel-wide bitmap. The
 * second test opens a number with no apps and expects the backend's message in noDataTv.
 */
package com.ixdeto.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.share.activities.ContactAppsActivity;
import com.ixdeto.share.request.MultiAppsUpdateModel;
import com.ixdeto.share.utils.RestAPI;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import static org.junit.Assert.assertEquals;

public class ContactAppsTest extends AppTestCase {

    private ContactAppsActivity openFor(String mobileNo) {
        return open(ContactAppsActivity.class, new Intent(app, ContactAppsActivity.class).putExtra("mobileNo", mobileNo));
    }

    @Test
    public void listsTheAppsTheContactShows() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The icon makes a full round trip: a bitmap compressed to PNG and then Base64-encoded
        // with DEFAULT flags, which insert line breaks, as the app must decode it.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String icon = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        new Retrofit.Builder().baseUrl(backend.baseUrl()).addConverterFactory(JacksonConverterFactory.create())
                .build().create(RestAPI.class).updateApps("application/json", new MultiAppsUpdateModel("9123456780",
                        "CUST1002", new String[]{"com.maps", "com.chat"}, new String[]{"Maps", "Chat"},
                        new String[]{icon, icon}, new String[]{"01-01-2024 10:00", "01-01-2024 10:00"},
                        new String[]{"S", "S"})).execute();

        RecyclerView list = openFor("9123456780").findViewById(R.id.recyclerview);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Chat", ((TextView) first.findViewById(R.id.nameTv)).getText().toString());
        // The width check shows that the row's drawable was decoded from the sent PNG, since the
        // bitmap came from that image.
        assertEquals(8, ((BitmapDrawable) ((ImageView) first.findViewById(R.id.imageIv)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void showsTheBackendsMessageWhenTheContactSharesNoApps() {
        ContactAppsActivity activity = openFor("8765432109");
        TextView noData = activity.findViewById(R.id.noDataTv);
        // The text is awaited because it appears only once the backend's answer has arrived.
        await(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("This contact shares no apps yet", noData.getText().toString());
    }
}
