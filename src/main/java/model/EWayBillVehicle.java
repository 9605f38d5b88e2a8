package model;

/**
 * One row of an e-way bill's vehicle history (Part-B): the mode, the vehicle number with the
 * transport document, the place it left from, when and by which GSTIN it was entered, and the
 * transport document number and date that the vehicle update form is prefilled with.
 */
public class EWayBillVehicle {
    public String mode;
    public String vehicleNoOrTransDocNo;
    public String from;
    public String enteredDate;
    public String enteredBy;
    public String transportDocumentNumber;
    public String transportDocumentDate;
}
