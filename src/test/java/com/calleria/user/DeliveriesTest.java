/*
 * Checks My deliveries and Delivery details against the backend store. Each test makes a customer,
 * seeds shipments straight into the store, logs in and opens drawer item 1, then waits for the
 * list through history. Row clicks lead to the details screen, which is checked for texts, driver
 * data, map markers, the panel toggle and the help and track actions. One test destroys the
 * details screen while the store is held.
 */
package com.calleria.user;

import static com.calleria.user.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calleria.backend.Store;
import com.calleria.user.Activities.ContactUsActivity;
import com.calleria.user.Activities.DeliveryDetailsActivity;
import com.calleria.user.Activities.HomeMapsActivity;
import com.calleria.user.Activities.MyDeliveriesActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeliveriesTest extends AppTestBase {

    /**
     * Waits for both visibility and the exact row count, so a list still loading or showing other
     * rows does not pass; fails after waitUntil's 15 seconds.
     */
    private static RecyclerView history(MyDeliveriesActivity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.deliveries_recycler_view);
        waitUntil("the history", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void historyTabsAndDetailsWithDriverRouteHelpAndTrack() {
        Store.Customer c = customer("secret1");
        HomeMapsActivity home = login(c, "secret1");
        // Opened before any shipment exists, so only the empty view is expected.
        MyDeliveriesActivity empty = drawer(home, 1, MyDeliveriesActivity.class).get();
        waitUntil("the empty view", () -> empty.findViewById(R.id.no_delivery).getVisibility() == View.VISIBLE);

        Store.Driver driver = backend.store().drivers().get(0);
        // Four shipments of mixed type and status are seeded. The default tab lists two of them,
        // and so does the schedule tab, where the accepted one is row 0.
        backend.store().addShipment(c, "urgent", "completed", driver);
        backend.store().addShipment(c, "urgent", "cancelled", null);
        backend.store().addShipment(c, "future", "posted", null);
        Store.Shipment live = backend.store().addShipment(c, "urgent", "accepted", driver);
        // A second screen is opened so the seeded shipments are loaded; the first, empty one stays
        // in place.
        MyDeliveriesActivity deliveries = drawer(home, 1, MyDeliveriesActivity.class).get();
        RecyclerView list = history(deliveries, 2);
        click(deliveries, R.id.schedule_btn_deliveries);
        // Read right after click's idle, with no wait.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(live.code, text(row(list, 0), R.id.order_id));
        row(list, 0).performClick();

        DeliveryDetailsActivity details = next(DeliveryDetailsActivity.class);
        View d = details.getWindow().getDecorView();
        // Addresses and names are not set by this test, so they are what addShipment seeds.
        assertEquals("Alexanderplatz 1, 10178 Berlin", text(d, R.id.source_address_tv));
        assertEquals("Pariser Platz 1, 10117 Berlin", text(d, R.id.dest_address_tv));
        assertEquals("Mia Berg", text(d, R.id.s_name));
        assertEquals("Erika Muster", text(d, R.id.r_name));
        assertEquals(details.getString(R.string.inProgressDeliveryDetails), text(d, R.id.status_tv));
        // Unlike the fields above, the driver's name and picture are waited for.
        waitUntil("the driver", () -> text(d, R.id.driver_name).equals("Lukas Becker"));
        assertEquals("VW Caddy White", text(d, R.id.driver_car_name));
        waitUntil("the driver's picture", () -> ((ImageView) details.findViewById(R.id.driver_image)).getDrawable() != null);

        // getMapAsync hands the map to a callback on the main looper, so map[0] is set only after
        // idle(); the array lets the lambda write it.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map_delivery_detail)).getMapAsync(m -> map[0] = m);
        idle();
        assertEquals(2, map[0].getMarkers().size());
        assertEquals(52.5163, map[0].getMarkers().get(1).getPosition().latitude, 1e-6);
        assertTrue(map[0].getMapStyle().getJson().length() > 0);

        // The panel toggles: the first click shows s_card_info and the second hides it again.
        click(details, R.id.s_panel);
        assertEquals(View.VISIBLE, details.findViewById(R.id.s_card_info).getVisibility());
        click(details, R.id.s_panel);
        assertEquals(View.GONE, details.findViewById(R.id.s_card_info).getVisibility());
        click(details, R.id.needhelp);
        next(ContactUsActivity.class);

        // Tracking stores the live shipment's id in HomeMapsActivity's static field and finishes
        // both the list and the details, leaving home with the driver line.
        click(details, R.id.track_tv);
        assertEquals(live.id, HomeMapsActivity.mShipmentID);
        assertTrue(deliveries.isFinishing() && details.isFinishing());
        assertEquals("Driver: Lukas Becker", text(home.getWindow().getDecorView(), R.id.driver_name_tv_home));
    }

    /** Parcel texts, the reason of an unsuccessful shipment, a shipment without an end left out and one without a status scheduled. */
    @Test
    public void historyParsing() {
        Store.Customer c = customer("secret1");
        Store.Shipment several = backend.store().addShipment(c, "urgent", "unavailable", null);
        // Adds two M parcels next to the seeded one, giving the joined text "2x M:1x S" on row 1.
        several.parcels.add(new Store.Parcel("m", 2));
        // Its first parcel becomes one large one, which the row shows as LARGE.
        backend.store().addShipment(c, "urgent", "completed", null).parcels.set(0, new Store.Parcel("l", 1));
        backend.store().addShipment(c, "urgent", "completed", null).end = null;
        backend.store().addShipment(c, "future", null, null);
        MyDeliveriesActivity deliveries = drawer(login(c, "secret1"), 1, MyDeliveriesActivity.class).get();
        // Two rows: the shipment without an end and the future one are not on this tab.
        RecyclerView list = history(deliveries, 2);
        assertEquals("LARGE", text(row(list, 0), R.id.package_size_item));
        assertEquals("2x M:1x S", text(row(list, 1), R.id.package_size_item));

        row(list, 1).performClick();
        DeliveryDetailsActivity details = next(DeliveryDetailsActivity.class);
        View d = details.getWindow().getDecorView();
        assertEquals(details.getString(R.string.unsuccessfulMyDeliveries), text(d, R.id.status_tv));
        assertEquals("Reason : " + details.getString(R.string.reasonUnsuccessfulMyDeliveries), text(d, R.id.tv_reason));
        assertEquals(View.GONE, details.findViewById(R.id.confrm_order).getVisibility());
        // The schedule tab holds only the future shipment without a status.
        click(deliveries, R.id.schedule_btn_deliveries);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** The driver's reply arriving after the details were left is not handled on the closed screen. */
    @Test
    public void detailsLeftBeforeTheDriverArrives() {
        Store.Customer c = customer("secret1");
        backend.store().addShipment(c, "urgent", "completed", backend.store().drivers().get(0));
        MyDeliveriesActivity deliveries = drawer(login(c, "secret1"), 1, MyDeliveriesActivity.class).get();
        row(history(deliveries, 1), 0).performClick();
        synchronized (backend.store()) { // the server answers only once the screen is gone
            // A controller is built here instead of using next(), so the screen can be taken
            // through pause, stop and destroy while the store is held.
            Robolectric.buildActivity(DeliveryDetailsActivity.class, nextIntent()).setup().pause().stop().destroy();
        }
        // No assertion follows: the test fails only if running the late reply on the main looper
        // during these two seconds throws.
        long end = System.currentTimeMillis() + 2000;
        waitUntil("the driver's reply", () -> System.currentTimeMillis() > end);
    }
}
