/*
 * Holds one report entry as a mutable bean whose identity is the triple rid, rdid and nid. equals
 * and hashCode read only those three ints, so two beans with the same triple but different titles,
 * dates or rules count as duplicates in sets and as map keys. The thirteen-argument constructor
 * fills the identity plus the scheduling and description fields. Every other field, such as the
 * mandatory flags, points, rules and the discount, volume, revenue and comment values, is filled
 * only through its setter. The no-argument constructor leaves all ints at 0 and all Strings null.
 */
package garmevo.infogeonlib.POJO;

public class ReportListBean {
	private int rid;
	private int rdid;
	private int noReports;
	private int submission_lifetime;
	private int nid;
	private String gid;
	private int gps;
	private String title;
	private String occurrenceType;
	private String details;
	private String periodicType;
	private String startDate;
	private String dueDate;
	private String dueDateDetails;
	private int status;
	private String dueDateType;
	private String is_customer_form;
	private String points_form;
	private int points_leaderboard;
	private String rules;
	private int revenueMandatory;
	private int gpsMandatory;
	private int discountMandatory;
	private int commentMandatory;


	/**
	 * Neither constructor sets any of these six Strings, so each stays null until its setter runs.
	 */
	private String discount;
	private String volume;
	private String revenue;
	private String comment;
	private String barcode;
	private String code;
	
	/**
	 * Leaves noReports, submission_lifetime, points_leaderboard and the four mandatory flags at 0,
	 * and dueDateType, is_customer_form, points_form and rules at null; those are filled
	 * afterwards through their setters.
	 */
	public ReportListBean(int rid, int rdid, int nid, String gid, int gps, String title, String occurrenceType, String details,
			String periodicType, String startDate, String dueDate, String dueDateDetails, int status) {
		super();
		this.rid = rid;
		this.rdid = rdid;
		this.nid = nid;
		this.gid = gid;
		this.gps = gps;
		this.title = title;
		this.occurrenceType = occurrenceType;
		this.details = details;
		this.periodicType = periodicType;
		this.startDate = startDate;
		this.dueDate = dueDate;
		this.dueDateDetails = dueDateDetails;
		this.status = status;
	}


	/**
	 * The four mandatory flags are plain ints with no range check here, so any value, including
	 * the 0 left by construction, is stored and returned as given.
	 */
	public int getGpsMandatory() {
		return gpsMandatory;
	}

	public void setGpsMandatory(int gpsMandatory) {
		this.gpsMandatory = gpsMandatory;
	}

	public int getRevenueMandatory() {
		return revenueMandatory;
	}

	public void setRevenueMandatory(int revenueMandatory) {
		this.revenueMandatory = revenueMandatory;
	}
	public int getDiscountMandatory() {
		return discountMandatory;
	}

	public void setDiscountMandatory(int discountMandatory) {
		this.discountMandatory = discountMandatory;
	}
	public int getCommentMandatory() {
		return commentMandatory;
	}

	public void setCommentMandatory(int commentMandatory) {
		this.commentMandatory = commentMandatory;
	}
	
	public String getRules() {
		return rules;
	}


	public void setRules(String rules) {
		this.rules = rules;
	}


	public String getPoints_form() {
		return points_form;
	}


	public void setPoints_form(String points_form) {
		this.points_form = points_form;
	}


	public String getDiscount() {
		return discount;
	}


	public void setDiscount(String discount) {
		this.discount = discount;
	}


	public String getVolume() {
		return volume;
	}


	public void setVolume(String volume) {
		this.volume = volume;
	}


	public String getRevenue() {
		return revenue;
	}


	public void setRevenue(String revenue) {
		this.revenue = revenue;
	}


	public String getComment() {
		return comment;
	}


	public void setComment(String comment) {
		this.comment = comment;
	}


	public String getBarcode() {
		return barcode;
	}


	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}


	public String getCode() {
		return code;
	}


	public void setCode(String code) {
		this.code = code;
	}


	/**
	 * Every bean built this way has rid, rdid and nid all 0, so any two such beans are equal and
	 * share hash code 0 until their ids are set.
	 */
	public ReportListBean() {
		super();
	}
	
	/**
	 * Compares only rid, rdid and nid. Because the test is instanceof, a subclass instance with
	 * the same three ids can equal a ReportListBean, and a null argument returns false.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ReportListBean))
			return false;
		ReportListBean reportListBean = (ReportListBean) o;
		return this.nid == reportListBean.nid && this.rdid == reportListBean.rdid
				&& this.rid == reportListBean.rid;
	}

	/**
	 * Folds the same three ids in the fixed order rid, rdid, nid, which keeps it consistent with
	 * equals. Example: rid 1, rdid 2, nid 3 gives 1, then 31*1+2 = 33, then 31*33+3 = 1026. Large
	 * ids wrap around in int arithmetic without error.
	 */
	@Override
	public int hashCode() {
		int result = 0;
		result = 31 * result + this.rid;
		result = 31 * result + this.rdid;
		result = 31 * result + this.nid;
		return result;
	}

	public int getRid() {
		return rid;
	}

	/**
	 * rid, rdid and nid feed equals and hashCode. Changing any of them while the bean sits in a
	 * HashSet or as a HashMap key leaves it filed under its old hash, so lookups for it miss.
	 */
	public void setRid(int rid) {
		this.rid = rid;
	}

	public int getRdid() {
		return rdid;
	}

	public void setRdid(int rdid) {
		this.rdid = rdid;
	}
	

	public String getDueDateType() {
		return dueDateType;
	}

	public void setDueDateType(String dueDateType) {
		this.dueDateType = dueDateType;
	}

	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public int getGps() {
		return gps;
	}

	public void setGps(int gps) {
		this.gps = gps;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOccurrenceType() {
		return occurrenceType;
	}

	public void setOccurrenceType(String occurrenceType) {
		this.occurrenceType = occurrenceType;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getPeriodicType() {
		return periodicType;
	}

	public void setPeriodicType(String periodicType) {
		this.periodicType = periodicType;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getDueDateDetails() {
		return dueDateDetails;
	}

	public void setDueDateDetails(String dueDateDetails) {
		this.dueDateDetails = dueDateDetails;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	

	public String getIs_customer_form() {
		return is_customer_form;
	}


	public void setIs_customer_form(String is_customer_form) {
		this.is_customer_form = is_customer_form;
	}
	
	


	public int getNoReports() {
		return noReports;
	}


	public void setNoReports(int noReports) {
		this.noReports = noReports;
	}


	public int getSubmission_lifetime() {
		return submission_lifetime;
	}


	public void setSubmission_lifetime(int submission_lifetime) {
		this.submission_lifetime = submission_lifetime;
	}


	public int getPoints_leaderboard() {
		return points_leaderboard;
	}


	public void setPoints_leaderboard(int points_leaderboard) {
		this.points_leaderboard = points_leaderboard;
	}
	
	
}
