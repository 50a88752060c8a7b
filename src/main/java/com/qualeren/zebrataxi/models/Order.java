/*
 * Taxi order model that Jackson converts to and from JSON, with some fields read under one shape
 * and written under another. Outgoing, points becomes a list of point ids with the departure id
 * first, tariff is sent only as tariff_id, and the preorder time is formatted as "yyyy-MM-dd
 * HH:mm:ss". Incoming, the first element of points is split off as the departure, and either time
 * or preorder_time fills preorderTime. Defaults mean a new Order holds a tariff with id 0, status
 * NEW, an empty cost, id 0, an empty driver and the current time.
 */
package com.qualeren.zebrataxi.models;

import com.qualeren.zebrataxi.constsets.OrderStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Order {

    /**
     * Departure starts as null when the no-argument constructor is used; getPointsForNet and
     * getAllPoints rely on it being set first.
     */
    private ArrivalPoint departurePoint;
	private List<ArrivalPoint> points = new ArrayList<ArrivalPoint>();
    /**
     * A tariff object always exists, so setTariffId can write into it without a null check.
     */
    private Tariff tariff = new Tariff(0, "");
    private boolean preorder = false;
    private Calendar preorderTime = Calendar.getInstance();
    private String status = OrderStatus.NEW;
    private String cost = "";
    private int orderId = 0;
    private Driver driver = new Driver();

    public Order () {
    }

	/**
	 * The list passed in is stored, not copied, so later changes by the caller show up here.
	 */
	public Order(ArrivalPoint departurePoint, List<ArrivalPoint> points, String cost, String msg,
                 boolean preorder, Tariff tariff, Calendar preorderTime) {
		this.departurePoint = departurePoint;
        this.points = points;
        this.cost = cost;
        this.preorder = preorder;
        this.tariff = tariff;
        this.preorderTime = preorderTime;
	}

    @JsonIgnore
    public ArrivalPoint getDeparturePoint() {
        return departurePoint;
    }

    @JsonIgnore
    public void setDeparturePoint(ArrivalPoint departurePoint) {
        this.departurePoint = departurePoint;
    }

    /**
     * For example, a departure with id 5 and points with ids 8 and 9 give [5, 8, 9]. A null
     * departure throws NullPointerException.
     */
    @JsonProperty("points")
    public List<Integer> getPointsForNet() {
        List<Integer> pts = new ArrayList<Integer>();
        pts.add(departurePoint.getId());
        for (ArrivalPoint point : points) {
            pts.add(point.getId());
        }
        return pts;
    }

    @JsonIgnore
    public List<ArrivalPoint> getPoints() {
        return points;
    }

    /**
     * Gives a new list, so adding to or removing from it leaves this order unchanged.
     */
    @JsonIgnore
    public List<ArrivalPoint> getAllPoints() {
        List<ArrivalPoint> pts = new ArrayList<ArrivalPoint>();
        pts.add(departurePoint);
        pts.addAll(points);
        return pts;
    }

    /**
     * Removes the first element from the list it is given and keeps the rest as destinations. For
     * example, [A, B, C] leaves departure A and points [B, C]. An empty list throws
     * IndexOutOfBoundsException.
     */
    @JsonProperty("points")
    public void setPoints(List<ArrivalPoint> points) {
        this.departurePoint = points.remove(0);
        this.points = points;
    }

    @JsonIgnore
    public Tariff getTariff() {
        return tariff;
    }

    @JsonIgnore
    public void setTariff(Tariff tariff) {
        this.tariff = tariff;
    }

    @JsonProperty("tariff_id")
    public int getTariffId() {
        return tariff.getId();
    }

    /**
     * Writes the id into the current Tariff object, which may be shared with whoever supplied it
     * through setTariff or the constructor.
     */
    @JsonProperty("tariff_id")
    public void setTariffId(int tariffId) {
        tariff.setId(tariffId);
    }

    @JsonProperty("preorder")
    public boolean isPreorder() {
        return preorder;
    }

    @JsonProperty("preorder")
    public void setPreorder(boolean preorder) {
        this.preorder = preorder;
    }

    @JsonIgnore
    public Calendar getPreorderTime() {
        return preorderTime;
    }

    @JsonProperty("preorder_time")
    public String getPreorderTimeString() {
        // Formatting uses the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(getPreorderTimeStamp());
    }

    @JsonIgnore
    public long getPreorderTimeStamp() {
        return preorderTime.getTimeInMillis();
    }

    /**
     * Fills the order time from the server's time key. The Calendar is changed in place rather
     * than replaced.
     */
    @JsonProperty("time")
    public void setOrderTimeStamp(String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = dateFormat.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On a parse failure the error is only printed, and the previous time stays as it was.
        if (date != null)
            preorderTime.setTime(date);
    }

    @JsonIgnore
    public String getOrderTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(preorderTime.getTime());
    }

    @JsonProperty("preorder_time")
    public void setPreorderTime(Calendar preorderTime) {
        this.preorderTime = preorderTime;
    }

    @JsonIgnore
    public String getCostForNet() {
        // Returns null when cost equals one fixed text, so that text is not sent as a price; any
        // other value is returned unchanged.
        return cost.equals("C\u0443\u043c\u043c\u0443 \u043f\u043e\u0435\u0437\u0434\u043a\u0438 \u0443\u043a\u0430\u0436\u0435\u0442 \u0432\u043e\u0434\u0438\u0442\u0435\u043b\u044c.") ? null : cost;
    }

    @JsonIgnore
    public String getCost() {
        return cost;
    }

    @JsonProperty("cost")
    public void setCost(String cost) {
        this.cost = cost;
    }

    @JsonIgnore
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonIgnore
    public int getOrderId() {
        return orderId;
    }

    @JsonProperty("id")
    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    @JsonIgnore
    public Driver getDriver() {
        return driver;
    }

    @JsonProperty("driver")
    public void setDriver(Driver driver) {
        this.driver = driver;
    }
}
