/*
 * Holds app-wide state shared across screens: the chosen city and its id, the cities table, the
 * latest coordinates and address, and a few flags. onCreate initializes the Baidu map SDK and
 * starts a location client whose fixes reach MyLocationListener, which overwrites address, lon,
 * lat and location_city on each one. select() turns the address into a city name and id by
 * matching it against the cities table. The listener stops updates and reselects only after
 * select() has run once with a non-empty address.
 */
package com.talrinex.aixinpeihu;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.talrinex.aixinpeihu.data.UIDATA;

public class MyApp extends Application {

    private boolean Umeng=true;

    private boolean isFirst=true;

    /**
     * Rows are [city name, city id]; select() looks for column 0 inside the address and takes
     * column 1 as the id.
     */
    private String[][] cities=null;

    private String cityid="1";

    private String city="南京";

    private String lon="";

    private String lat="";

    private String location_city="南京";

    private String address="";

    /**
     * Set only by select() once it has seen an address; until then every fix just overwrites the
     * fields and updates never stop.
     */
    private boolean isselect=false;

    private boolean isOrder=false;

    public void setFirst(boolean First){ isFirst = First; }

    public boolean getFirst(){return isFirst;}

    public void setOrder(boolean Order){ isOrder = Order; }

    public boolean getOrder(){return isOrder;}

    public void setUmeng(boolean umeng) {
        Umeng = umeng;
    }

    public boolean getUmeng() {
        return Umeng;
    }

    public void setCities(String[][] cities){
        this.cities = cities;
    }
    public String[][] getCities(){return cities;}

    public void setCityid(String cityid){this.cityid = cityid;}

    public String getCityid(){return cityid;}

    public void setCity(String city){this.city= city;}

    public String getCity(){return city;}

    public String getLon(){return lon;}

    public String getLat(){return lat;}

    public void setLon(String lon){this.lon = lon;}

    public void setLat(String lat){this.lat = lat;}

    public void setLocationcity(String city){
        this.location_city = city;
    }
    public String getLocationcity(){return location_city;}

    public String getAddress(){return address;}

    public void SetAddress(String address){
        this.address = address;
    }

    public LocationClient mLocationClient = null;

    public MyLocationListener mMyLocationListener = null;

    @Override
    public void onCreate() {
        super.onCreate();

        SDKInitializer.initialize(getApplicationContext());

        mLocationClient = new LocationClient(getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        LocationClientOption option=new LocationClientOption();
        option.setOpenGps(true);//開啟Gps
        option.setCoorType("bd09ll");//給定座標類型
        option.setIsNeedAddress(true);
        // Requests a fix every 2000 ms until the listener stops the client.
        option.setScanSpan(2000);


        mLocationClient.setLocOption(option);

        mLocationClient.start();

    }

    public class MyLocationListener implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation bdLocation){

            address = bdLocation.getAddrStr();
            lon=Double.toString(bdLocation.getLongitude());
            lat=Double.toString(bdLocation.getLatitude());
            // Takes the raw city from each fix; select() may later replace it with the matched
            // table name.
            location_city =bdLocation.getCity();

            // Double.toString never returns an empty string, so a fix without an address (a failed
            // one) keeps the updates running; the next fix with an address stops them and the city
            // is matched again from it.
            if (!TextUtils.isEmpty(lon)&&!TextUtils.isEmpty(lat)&&!TextUtils.isEmpty(address)&&isselect){
                mLocationClient.stop();
                select();
            }
        }

    }

    /**
     * The first row whose name occurs anywhere in the address wins, so row order decides ties. If
     * nothing matches, or the table is set but the address is empty, row 0 is used. If the table
     * is null, it is loaded from UIDATA and 南京/1 is set without matching.
     */
    public void select(){
        if(TextUtils.isEmpty(address)==false&&cities!=null){
            // Cleared so that an empty cityid after the loop means no row matched.
            city="";
            cityid="";
            for(int i=0;i<cities.length;i++){//解析address,获取城市名称，取得城市id
                if(address.indexOf(cities[i][0])!=-1){
                    cityid=cities[i][1];
                    city=cities[i][0];
                    location_city = city;
                    break;
                }
            }
            if(TextUtils.isEmpty(cityid)){
                city=cities[0][0];
                cityid=cities[0][1];
            }
        }else if(cities==null){
            cities=UIDATA.cities;
            city="南京";
            cityid="1";
        }else {
            city=cities[0][0];
            cityid=cities[0][1];
        }
        if (!TextUtils.isEmpty(address)){
            isselect=true;
        }

    }



}
