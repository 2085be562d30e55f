/*
 * Mutable record for one file entry. Its six text values are kept exactly as passed in, with no
 * parsing or checks, alongside two boolean flags. One flag comes from the constructor; the other
 * starts false and changes only through its setter. toString prints every field.
 */
package com.ixreno.myvoicechange.models;

public class DataHolder {

    private String name;
    private String create_time_str;
    /**
     * The size is a preformatted string, so any arithmetic on it needs parsing first.
     */
    private String file_size;
    private String time_span;
    private String abs_path;
    private String file_type;
    private boolean checked;
    /**
     * Not a constructor argument, so every new instance starts with this false, whatever checked
     * is.
     */
    private boolean isCheckShow = false;

    /**
     * Arguments are stored as given; null strings are kept, and toString prints them as "null".
     */
    public DataHolder(String name, String create_time_str, String file_size, String time_span, String abs_path, String file_type, boolean checked){
        this.name = name;
        this.create_time_str = create_time_str;
        this.file_size = file_size;
        this.time_span = time_span;
        this.abs_path = abs_path;
        this.file_type = file_type;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreate_time_str() {
        return create_time_str;
    }

    public void setCreate_time_str(String create_time_str) {
        this.create_time_str = create_time_str;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getTime_span() {
        return time_span;
    }

    public void setTime_span(String time_span) {
        this.time_span = time_span;
    }

    public String getAbs_path() {
        return abs_path;
    }

    public void setAbs_path(String abs_path) {
        this.abs_path = abs_path;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isCheckShow() {
        return isCheckShow;
    }

    public void setCheckShow(boolean checkShow) {
        isCheckShow = checkShow;
    }

    @Override
    public String toString() {
        // Includes isCheckShow, which the constructor never sets. Two holders built from identical
        // arguments can therefore print differently after setCheckShow.
        return "DataHolder{" +
                "name='" + name + '\'' +
                ", create_time_str='" + create_time_str + '\'' +
                ", file_size='" + file_size + '\'' +
                ", time_span='" + time_span + '\'' +
                ", abs_path='" + abs_path + '\'' +
                ", file_type='" + file_type + '\'' +
                ", checked=" + checked +
                ", isCheckShow=" + isCheckShow +
                '}';
    }
}
