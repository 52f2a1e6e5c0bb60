/*
 * Holds one collector's settings and card details as private fields, read and written only through
 * getters and setters. Every setter stores its argument as given, with no checks, so a getter
 * returns exactly what was last set, or 0 or null if nothing was.
 */
package calmeto.com.smartmeret.bean;

public class CollectorBean {
	

	/**
	 * No range is enforced on these ints, so negative or zero values are kept as given.
	 */
	private String alias;
	private int datFetch;
	private int heartBeat;
	private int timezone;
	private int load;
	private int status;
	private int uid;
	private int pid;
	private String pn;
	
	/**
	 * descx is declared below its accessors, which Java allows, and it behaves like the other
	 * fields.
	 */
	public String getDescx()
	{
		return descx;
	}
	public void setDescx(String _descx)
	{
		descx = _descx;
	}
	private String descx;

	public String getPn() {
		return pn;
	}
	public void setPn(String pn) {
		this.pn = pn;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public int getDatFetch() {
		return datFetch;
	}
	public void setDatFetch(int datFetch) {
		this.datFetch = datFetch;
	}
	public int getHeartBeat() {
		return heartBeat;
	}
	public void setHeartBeat(int heartBeat) {
		this.heartBeat = heartBeat;
	}
	public int getTimezone() {
		return timezone;
	}
	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}
	public int getLoad() {
		return load;
	}
	public void setLoad(int load) {
		this.load = load;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	/**
	 * The card, date and firmware fields are plain strings; manufactureDate, gprsAdate and
	 * gprsEdate are stored unparsed, so no date format is checked here.
	 */
	private String card;
	private String manufactureDate;
	private String ccid;
	private String fireware;
	private String gprsAdate;
	private String gprsEdate;

	public String getCard() {
		return card;
	}
	public void setCard(String card) {
		this.card = card;
	}
	public String getManufactureDate() {
		return manufactureDate;
	}
	public void setManufactureDate(String manufactureDate) {
		this.manufactureDate = manufactureDate;
	}
	public String getCcid() {
		return ccid;
	}
	public void setCcid(String ccid) {
		this.ccid = ccid;
	}
	public String getFireware() {
		return fireware;
	}
	public void setFireware(String fireware) {
		this.fireware = fireware;
	}
	public String getGprsAdate() {
		return gprsAdate;
	}
	public void setGprsAdate(String gprsAdate) {
		this.gprsAdate = gprsAdate;
	}
	public String getGprsEdate() {
		return gprsEdate;
	}
	public void setGprsEdate(String gprsEdate) {
		this.gprsEdate = gprsEdate;
	}
	
	
	
}
