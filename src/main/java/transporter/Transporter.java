package transporter;

/**
 * One transporter offered in a TransporterPickerDialog: its id, its name, and whether it is
 * ticked.
 */
public class Transporter {

    private final Integer id;
    private final String name;
    private Boolean selected = Boolean.FALSE;

    public Transporter(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean isSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
