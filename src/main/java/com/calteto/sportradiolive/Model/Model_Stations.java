package com.calteto.sportradiolive.Model;

/**
 * One radio station of the list. Two entries are the same station when name and stream match; the
 * image is left out, because the player swaps it for album art while a station plays.
 */
public class Model_Stations {
    public String station_name;
    public String image_url;
    public String streaming_url;

    public Model_Stations() {
    }

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getStreaming_url() {
        return streaming_url;
    }

    public void setStreaming_url(String streaming_url) {
        this.streaming_url = streaming_url;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Model_Stations)) {
            return false;
        }
        Model_Stations other = (Model_Stations) o;
        return java.util.Objects.equals(station_name, other.station_name)
                && java.util.Objects.equals(streaming_url, other.streaming_url);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(station_name, streaming_url);
    }

    @Override
    public String toString() {
        return station_name;
    }
}
