// Stands in for the app's server's database: the replacement server (Backend) keeps everything in
// memory here. Drivers with their vehicles and the non-customer accounts come from data.json beside
// this class; customers, cards, queries, shipments, payments and uploads are made while it runs.
// Tests read and change it directly (every method locks the store; so does each server call).
package com.calleria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

    public static class Address {
        public String address;
        public double lat;
        public double lng;

        public Address(String address, double lat, double lng) {
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static class FavouriteAddress extends Address {
        public final String id = newId();

        public FavouriteAddress(String address, double lat, double lng) {
            super(address, lat, lng);
        }
    }

    public static class Customer {
        public final String id = newId();
        public final String role = "customer";
        public String phone;
        /** SHA-256 of the password, hex; the login reply shows this, never the password. */
        public String passwordHash;
        public String firstName;
        public String lastName;
        public String email;
        public String picture = "";
        public boolean blocked;
        /** The device's FCM token, null until the app sends one. */
        public String fcmToken;
        public String language = "en";
        public Address homeAddress;
        public Address officeAddress;
        public Address billingAddress;
        public final List<FavouriteAddress> favouriteAddresses = new ArrayList<>();
        public final String createdAt = now();

        public void setPassword(String password) {
            passwordHash = hash(password);
        }

        public boolean passwordIs(String password) {
            return password != null && hash(password).equals(passwordHash);
        }
    }

    /** A partner, company or driver account: phone lookups find it, it can't log in here. */
    public static class Account {
        public String phone;
        public String role;
        public String name;
    }

    public static class Vehicle {
        public String id;
        public String model;
        public String color;
        public String plate;
    }

    public static class Driver {
        public String id;
        public String firstName;
        public String lastName;
        public String phone;
        /** Name of an image the server serves under uploads/ ("" for none). */
        public String picture;
        public Vehicle vehicle;
        /** A busy driver isn't assigned to new shipments. */
        public boolean busy;
    }

    public static class Card {
        public final String id = "card_" + newId();
        public String customerId;
        public String brand;
        public String last4;
    }

    public static class Query {
        public String name;
        public String email;
        public String phone;
        public String title;
        public String message;
        public final String createdAt = now();
    }

    public static class Parcel {
        /** "s", "m" or "l". */
        public String type;
        public int amount;

        public Parcel(String type, int amount) {
            this.type = type;
            this.amount = amount;
        }
    }

    public static class Shipment {
        public final String id = newId();
        public String code;
        /** "urgent" or "future". */
        public String type;
        public String customerId;
        public final List<Parcel> parcels = new ArrayList<>();
        public Address start;
        public Address end;
        public double distance;
        public String receiverName;
        public String receiverPhone;
        public String pickupDate;
        public String pickupTime;
        public double totalPrice;
        /** posted, accepted, arrived, started, destination, almost_completed, completed, cancelled, unavailable, declined. */
        public String status = "posted";
        public String driverId;
        public String paymentIntentId;
        /** The customer's rating, null when none. */
        public Double customerRating;
        public String createdAt = now();
    }

    public static class Payment {
        public final String id = "pi_" + newId();
        public final String clientSecret = id + "_secret_" + newId();
        public String customerId;
        public String cardId;
        public double amount;
    }

    public static class Upload {
        public final byte[] data;
        public final String contentType;

        public Upload(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final List<Customer> customers = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<Driver> drivers = new ArrayList<>();
    private final List<Card> cards = new ArrayList<>();
    private final List<Query> queries = new ArrayList<>();
    private final List<Shipment> shipments = new ArrayList<>();
    private final List<Payment> payments = new ArrayList<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private int shipmentCount;

    /** A store with the drivers, vehicles and accounts of data.json. */
    public Store() {
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IllegalStateException("data.json is not on the class path");
            }
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : data.getAsJsonArray("drivers")) {
                JsonObject d = e.getAsJsonObject();
                Driver driver = new Driver();
                driver.id = d.get("_id").getAsString();
                driver.firstName = d.get("firstName").getAsString();
                driver.lastName = d.get("lastName").getAsString();
                driver.phone = d.get("phone").getAsString();
                driver.picture = d.get("picture").getAsString();
                JsonObject v = d.getAsJsonObject("vehicle");
                driver.vehicle = new Vehicle();
                driver.vehicle.id = v.get("_id").getAsString();
                driver.vehicle.model = v.get("model").getAsString();
                driver.vehicle.color = v.get("color").getAsString();
                driver.vehicle.plate = v.get("plate").getAsString();
                drivers.add(driver);
                if (!driver.picture.isEmpty()) {
                    uploads.put(driver.picture, new Upload(resource(driver.picture), "image/png"));
                }
            }
            JsonArray list = data.getAsJsonArray("accounts");
            for (JsonElement e : list) {
                JsonObject a = e.getAsJsonObject();
                Account account = new Account();
                account.phone = a.get("phone").getAsString();
                account.role = a.get("role").getAsString();
                account.name = a.get("name").getAsString();
                accounts.add(account);
            }
        } catch (IOException e) {
            throw new IllegalStateException("can't read data.json", e);
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException(name + " is not on the class path");
            }
            return in.readAllBytes();
        }
    }

    // ---- customers and sessions ----

    public synchronized Customer addCustomer(String phone, String password, String firstName, String lastName, String email) {
        Customer c = new Customer();
        c.phone = phone;
        c.setPassword(password);
        c.firstName = firstName;
        c.lastName = lastName;
        c.email = email;
        customers.add(c);
        return c;
    }

    public synchronized List<Customer> customers() {
        return new ArrayList<>(customers);
    }

    public synchronized Customer customer(String id) {
        return first(customers, c -> c.id.equals(id));
    }

    public synchronized Customer customerByPhone(String phone) {
        return first(customers, c -> c.phone.equals(phone));
    }

    public synchronized Customer customerByEmail(String email) {
        return first(customers, c -> c.email != null && c.email.equalsIgnoreCase(email));
    }

    /** The role of whoever has this phone: "customer", "partner", "company", "driver", or null. */
    public synchronized String roleOfPhone(String phone) {
        if (customerByPhone(phone) != null) {
            return "customer";
        }
        Account account = first(accounts, a -> a.phone.equals(phone));
        if (account != null) {
            return account.role;
        }
        return first(drivers, d -> d.phone.equals(phone)) != null ? "driver" : null;
    }

    /** A new session token for the customer (what login answers; tests may use it directly). */
    public synchronized String issueToken(Customer customer) {
        String token = newId() + newId();
        tokens.put(token, customer.id);
        return token;
    }

    public synchronized Customer customerByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : customer(id);
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts);
    }

    // ---- drivers ----

    public synchronized List<Driver> drivers() {
        return new ArrayList<>(drivers);
    }

    public synchronized Driver driver(String id) {
        return first(drivers, d -> d.id.equals(id));
    }

    public synchronized void setAllDriversBusy(boolean busy) {
        for (Driver d : drivers) {
            d.busy = busy;
        }
    }

    /** The first driver who isn't busy, or null. */
    public synchronized Driver freeDriver() {
        return first(drivers, d -> !d.busy);
    }

    // ---- cards, payments, queries, uploads ----

    public synchronized Card addCard(Customer customer, String brand, String last4) {
        Card card = new Card();
        card.customerId = customer.id;
        card.brand = brand;
        card.last4 = last4;
        cards.add(card);
        return card;
    }

    public synchronized List<Card> cards(Customer customer) {
        List<Card> result = new ArrayList<>();
        for (Card card : cards) {
            if (card.customerId.equals(customer.id)) {
                result.add(card);
            }
        }
        return result;
    }

    public synchronized boolean removeCard(Card card) {
        return cards.remove(card);
    }

    public synchronized Payment addPayment(Customer customer, Card card, double amount) {
        Payment payment = new Payment();
        payment.customerId = customer.id;
        payment.cardId = card.id;
        payment.amount = amount;
        payments.add(payment);
        return payment;
    }

    public synchronized List<Payment> payments() {
        return new ArrayList<>(payments);
    }

    public synchronized Payment payment(String id) {
        return first(payments, p -> p.id.equals(id));
    }

    public synchronized void addQuery(Query query) {
        queries.add(query);
    }

    public synchronized List<Query> queries() {
        return new ArrayList<>(queries);
    }

    public synchronized String addUpload(byte[] data, String contentType) {
        String name = newId() + (contentType.equals("image/png") ? ".png" : ".jpg");
        uploads.put(name, new Upload(data, contentType));
        return name;
    }

    public synchronized Upload upload(String name) {
        return uploads.get(name);
    }

    // ---- shipments ----

    /** Stores a shipment, giving it the next shipment code. */
    public synchronized Shipment addShipment(Shipment shipment) {
        shipmentCount++;
        shipment.code = String.format("CL%06d", shipmentCount);
        shipments.add(shipment);
        return shipment;
    }

    /**
     * Places a shipment of the customer in any status, as tests need them: one small parcel from
     * Alexanderplatz to the Brandenburg Gate, receiver Erika Muster; driver may be null.
     */
    public synchronized Shipment addShipment(Customer customer, String type, String status, Driver driver) {
        Shipment s = new Shipment();
        s.type = type;
        s.customerId = customer.id;
        s.parcels.add(new Parcel("s", 1));
        s.start = new Address("Alexanderplatz 1, 10178 Berlin", 52.5219, 13.4132);
        s.end = new Address("Pariser Platz 1, 10117 Berlin", 52.5163, 13.3777);
        s.distance = 3.1;
        s.receiverName = "Erika Muster";
        s.receiverPhone = "+4915100000000";
        s.pickupDate = s.createdAt.substring(0, 10);
        s.pickupTime = s.createdAt.substring(11, 16);
        s.totalPrice = 9.9;
        s.status = status;
        s.driverId = driver == null ? null : driver.id;
        return addShipment(s);
    }

    public synchronized List<Shipment> shipments() {
        return new ArrayList<>(shipments);
    }

    public synchronized List<Shipment> shipments(Customer customer) {
        List<Shipment> result = new ArrayList<>();
        for (Shipment s : shipments) {
            if (s.customerId.equals(customer.id)) {
                result.add(s);
            }
        }
        return result;
    }

    public synchronized Shipment shipment(String id) {
        return first(shipments, s -> s.id.equals(id));
    }

    // ---- helpers ----

    /** The first element that passes the test, or null. */
    private static <T> T first(List<T> list, Predicate<T> test) {
        for (T t : list) {
            if (test.test(t)) {
                return t;
            }
        }
        return null;
    }

    /** A new 24-hex-digit id. */
    public static String newId() {
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Now, as the app parses it: 2024-05-01T09:30:00.000Z. */
    public static String now() {
        return ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX"));
    }

    public static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
