/*
 * Carries one document's score record as a mutable bean of String fields, each read and written
 * through its own getter and setter with no parsing or checks.
 */
package garmevo.infogeonlib.POJO;

public class HTMLScoreInfoDataBean {
	private String htmlPercent;
	private String id;
	private String mid;
	private String docid;
	private String docStatus;
	/**
	 * score, maxScore and htmlPercent are kept as text and are never parsed here, so an empty
	 * string or a non-numeric value is stored and returned exactly as given.
	 */
	private String score;
	private String taken_date;
	private String docType;
	private String docScoreData;
	/**
	 * These two status fields start as empty strings, so on a fresh bean their getters return ""
	 * rather than null; every other field starts as null.
	 */
	private String completion_status = "";
	private String success_status = "";
	private String maxScore;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public String getDocScoreData() {
		return docScoreData;
	}

	public void setDocScoreData(String docScoreData) {
		this.docScoreData = docScoreData;
	}

	public String getCompletion_status() {
		return completion_status;
	}

	public void setCompletion_status(String completion_status) {
		this.completion_status = completion_status;
	}

	public String getSuccess_status() {
		return success_status;
	}

	public void setSuccess_status(String success_status) {
		this.success_status = success_status;
	}

	public String getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(String maxScore) {
		this.maxScore = maxScore;
	}

	public String getHtmlPercent() {
		return htmlPercent;
	}

	public void setHtmlPercent(String htmlPercent) {
		this.htmlPercent = htmlPercent;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTaken_date() {
		return taken_date;
	}

	public void setTaken_date(String taken_date) {
		this.taken_date = taken_date;
	}

}
