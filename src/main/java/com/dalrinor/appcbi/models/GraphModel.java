/*
 * Turns one dashboard widget description into an AnyChart view. drawGraph picks a private draw
 * method from the type string. Each draw method packs the dataset settings, the filter map and the
 * query text into one JSON text, sends it as a URL parameter of a Volley POST, and builds the
 * chart in the response listener. Each response listener first calls createAnyChartProgressbar,
 * which adds a chart view, a corner cover and a spinner to the shared RelativeLayout. It then
 * fills the chart from the response's res and subtitle fields and the dataset's series names,
 * colours and count. Helper methods turn the category-to-numbers map into data entries with one
 * value field per series.
 */
package com.dalrinor.appcbi.models;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.anychart.AnyChart;
import com.anychart.AnyChartView;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.chart.common.dataentry.SingleValueDataSet;
import com.anychart.chart.common.dataentry.ValueDataEntry;
import com.anychart.charts.Cartesian;
import com.anychart.charts.Cartesian3d;
import com.anychart.charts.CircularGauge;
import com.anychart.charts.Funnel;
import com.anychart.charts.Mekko;
import com.anychart.charts.Pie;
import com.anychart.charts.Polar;
import com.anychart.charts.Pyramid;
import com.anychart.core.axes.Circular;
import com.anychart.core.axes.Linear;
import com.anychart.core.cartesian.series.Bar;
import com.anychart.core.cartesian.series.Column;
import com.anychart.core.cartesian.series.Line;
import com.anychart.data.Mapping;
import com.anychart.data.Set;
import com.anychart.enums.Align;
import com.anychart.enums.Anchor;
import com.anychart.enums.HoverMode;
import com.anychart.enums.LabelsOverlapMode;
import com.anychart.enums.LegendLayout;
import com.anychart.enums.MarkerType;
import com.anychart.enums.Orientation;
import com.anychart.enums.PolarSeriesType;
import com.anychart.enums.Position;
import com.anychart.enums.ScaleStackMode;
import com.anychart.enums.ScaleTypes;
import com.anychart.enums.TooltipDisplayMode;
import com.anychart.enums.TooltipPositionMode;
import com.anychart.graphics.vector.Fill;
import com.anychart.graphics.vector.text.HAlign;
import com.anychart.graphics.vector.text.VAlign;
import com.dalrinor.appcbi.managers.JsonObjectManager;
import com.dalrinor.appcbi.managers.KeyValuePair;
import com.dalrinor.appcbi.managers.SqlServerConnection;
import com.dalrinor.appcbi.managers.URLGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance describes one chart. Its fields are fixed at construction, except key and nom,
 * which have setters, and every draw method and listener reads them. Each call to drawGraph sends
 * a new request and, on success, appends three more views to relativeLayout, so calling it twice
 * on the same layout stacks two charts one after the other.
 */
public class GraphModel {
    /**
     * type is matched against the case labels in drawGraph. nom becomes the first line of each
     * chart title. requete is sent to the server as a JSON string inside the raw parameter. key is
     * only stored and returned by its accessors.
     */
    private String key,nom,requete,type;
    private Context context;
    private RelativeLayout relativeLayout;
    /**
     * Both colour defaults are replaced by the constructor, which always assigns them, so the
     * values in effect are whatever the caller passes. font_color is applied to titles, labels,
     * axes and legends; background goes to Color.parseColor for the corner cover and to each
     * chart's background call.
     */
    private String font_color = "#fff";
    private String background = "#000";
    /**
     * Passed to legend().enabled on every chart type except the two gauges, which configure no
     * legend at all.
     */
    private boolean legend_enabled =  true;
    /**
     * Settings sent to the server as the dataset object and also read locally. nom_serie and
     * couleur_serie must hold Lists of Strings, and nombre_serie must be anything whose toString
     * parses as a long. The series loops index both lists from 0 to nombre_serie minus one, so
     * each list needs at least that many entries.
     */
    private  Map<String, Object> dataset;
    /**
     * Filter values. They are serialized into the filtre object of the raw parameter and are not
     * read anywhere else in this class.
     */
    private Map<String, String> Filtre;
    /**
     * Height in pixels given to the chart view's layout parameters; the view's width always
     * matches the parent.
     */
    private  int height;
    private SqlServerConnection sql = new SqlServerConnection();
    /**
     * Last path segment of the endpoint. It is appended to the fixed service base so that each
     * widget can call its own server action.
     */
    private String  path;
    /**
     * Stores each argument as given, without checks or copies, so a null dataset or filter map
     * reaches the draw methods unchanged and the maps stay shared with the caller.
     */
    public GraphModel(Context context, String key, String nom,String requete, String type,RelativeLayout relativeLayout
            ,String font_color,String background,
                      boolean legend_enabled,
                      Map<String, Object> dataset, Map<String, String>   Filtre,int  height,String  path){
        this.key = key;
        this.nom = nom;
        this.requete = requete;
        this.type = type;
        this.relativeLayout = relativeLayout;
        this.font_color = font_color;
        this.background = background;
        this.legend_enabled = legend_enabled;
        this.dataset = dataset;
        this.Filtre = Filtre;
        this.context = context;
        this.height = height;
        this.path = path;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public Map<String, Object> getDataset() {
        return dataset;
    }

    /**
     * Dispatches on type with a string switch, so a null type throws NullPointerException and an
     * unknown type returns without sending anything. The call only queues a request; the chart
     * appears later, when the response listener runs. UnsupportedEncodingException is declared
     * because every draw method URL-encodes its payload with URLEncoder.encode.
     */
    public void drawGraph() throws UnsupportedEncodingException {
        switch ( type ){
            case  "pie_chart_any" :
                drawPieChartAny();
                break;
            case  "donut_chart_any" :
                drawDonutChartAny();
                break;
            case  "line_chart_any" :
                drawLineChartAny();
                break;
            case  "column_chart_any" :
                drawColumnChartAny();
                break;
            case  "vertical_chart_any" :
                drawVerticalChartAny();
                break;
            case  "funnel_chart_any" :
                drawFunnelChartAny();
                break;
            case  "polar_chart_any" :
                drawPolarChartAny();
                break;
            case  "pyramid_chart_any" :
                drawPyramidChartAny();
                break;
            case  "bar_chart_any" :
                drawBarChartAny();
                break;
            case  "mosaic_chart_any" :
                drawMosaicChartAny();
                break;
            case  "3d_bar_any" :
                draw3DBarChartAny();
                break;
            case  "3d_column_any" :
                draw3DColumnChartAny();
                break;
            case  "circular_gauge_any" :
                drawCircularGaugeAny();
                break;
            case  "speed_any" :
                drawSpeedGaugeAny();
                break;
            // Unmatched types fall through to here and leave the layout untouched; no request is
            // sent.
            default:break;
        }
    }

    /**
     * Creates the views a chart needs and attaches them to relativeLayout before any data is read,
     * returning the chart view so the caller can later hand it a finished chart through setChart.
     * Each listener calls it first inside its try block, so a response that later throws
     * JSONException still leaves these views in the layout with no chart set.
     */
    public AnyChartView createAnyChartProgressbar(){
        ProgressBar pg_bar = new ProgressBar(context);
        RelativeLayout.LayoutParams py_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        py_params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        py_params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        pg_bar.setLayoutParams(py_params);

        AnyChartView anyChartView = new AnyChartView(context);
        // Width follows the parent and height comes from the height field, so every chart drawn
        // into this layout gets the size chosen by the caller.
        anyChartView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height));
        anyChartView.setProgressBar(pg_bar);

        ////////add footer
        SurfaceView sf = new SurfaceView(context);
        // A 400 by 50 pixel SurfaceView is pinned to the parent's bottom end corner and painted in
        // the background colour. Because it is added after the chart view, it is drawn above the
        // chart view in that corner of the layout.
        RelativeLayout.LayoutParams sv_params= new RelativeLayout.LayoutParams(400,50);
        sv_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sv_params.addRule(RelativeLayout.ALIGN_PARENT_END);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. That
        // exception is not a JSONException, so it leaves the listener here, before any view has
        // been added.
        sf.setBackgroundColor(Color.parseColor(background));
        sf.setLayoutParams(sv_params);

        // Add order sets the drawing order in a RelativeLayout: the chart first, then the cover
        // over it, then the spinner on top.
        relativeLayout.addView(anyChartView);
        relativeLayout.addView(sf);
        relativeLayout.addView(pg_bar);

        return anyChartView;
    }

    /**
     * Sends a GET with a single topic query pair built by URLGenerator.generateUrl and prints the
     * text body; a failure only prints a stack trace. It touches no view and shares no state with
     * the chart methods apart from context.
     */
    public void getMessageTest(){
        RequestQueue queue=Volley.newRequestQueue(context);
        String url ="https://dashboard.example/cbi/webapi/SQL/getMessages";
        List<KeyValuePair> labelValuePairs2= new ArrayList<KeyValuePair>();
        labelValuePairs2.add(new KeyValuePair("topic","demo_topic"));
        url = URLGenerator.generateUrl(url, labelValuePairs2);
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
               System.out.println("returned : "+response);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Builds a single-needle gauge from one number. Every draw method builds its request the same
     * way. The dataset and filter maps become JSON objects and requete is quoted as a JSON string.
     * The three are joined into one JSON text, URL-encoded as UTF-8 and passed as the raw pair to
     * URLGenerator.generateUrl. The request is then POSTed with a null body. For this gauge the
     * response must hold a numeric res and a subtitle.
     */
    private void drawSpeedGaugeAny() throws UnsupportedEncodingException {
        RequestQueue queue=Volley.newRequestQueue(context);
        String url ="https://dashboard.example/cbi/webapi/SQL/"+path;
        // new JSONObject(Map) converts the map's entries, including the series lists, into JSON
        // values. Its toString is what gets concatenated into the payload below.
        JSONObject  datasetJ = new JSONObject(dataset);
        JSONObject  Filtre_map = new JSONObject(Filtre);
        // JSONObject.quote escapes quotes, backslashes and control characters in requete, so any
        // query text stays one valid JSON string. For example, requete select 1 gives {"dataset":
        // {...}, "filtre": {...}, "requete": "select 1"}.
        String raw = "{\"dataset\": "+datasetJ+", \"filtre\": " +Filtre_map+  ", \"requete\": "+ JSONObject.quote(requete)+"}";
        List<KeyValuePair> labelValuePairs= new ArrayList<KeyValuePair>();
        // Form encoding turns spaces into plus signs and braces, quotes and colons into percent
        // escapes, so the whole JSON text survives as a single query value.
        String encodedraw=URLEncoder.encode(raw,"UTF-8");
        labelValuePairs.add(new KeyValuePair("raw",encodedraw));
        url = URLGenerator.generateUrl(url, labelValuePairs);
        // The body argument is null, so all request data travels in the URL built above. Volley
        // delivers the listener on the main thread, which is what lets the listener create and add
        // views directly.
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,null ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    AnyChartView anyChartView = createAnyChartProgressbar();
                    CircularGauge circularGauge = AnyChart.circular();
                    // res must be a JSON number. Casting through Number accepts both integers and
                    // decimals, while a string value throws ClassCastException, which the
                    // JSONException handler does not catch.
                    double totalValue = ((Number) response.get("res")).doubleValue();
                    // The title is HTML: nom comes first, then the response's subtitle inside a
                    // smaller span. The subtitle is inserted without escaping, so any markup it
                    // contains is rendered.
                    circularGauge.title().useHtml(true)
                            .text(nom + "<br/>'+\n      '<span style=\" font-size: 15;\">" + response.get("subtitle") + "</span>")
                            .fontSize(17).enabled(true);
                    circularGauge.title().fontColor(font_color);


                    circularGauge.animation(true);
                    // stroke(null) removes the gauge outline and fill paints the dial area. The
                    // background call on the next line paints the area around the dial, and both
                    // use the same colour.
                    circularGauge.stroke(null).fill(background); ///couleur de l'arrier plan du chart
                    circularGauge.background(background);//couleur de l'arrierie hors chart
                    // The gauge holds one value at data index 0, which the needle and the centre
                    // label below display.
                    circularGauge.data(new SingleValueDataSet(new Double[]{totalValue}));

                    // The dial begins at -150 degrees and sweeps 300, so it ends at +150 and
                    // leaves a 60 degree gap between its two ends.
                    circularGauge.axis(0)
                            .startAngle(-150)
                            .radius(80)
                            .sweepAngle(300)
                            .width(4)
                            .ticks("{ type: 'line', length: 4, position: 'outside' }");
                    circularGauge.axis(0).labels().position("outside")
                            .minFontSize(21)
                            .maxFontSize(35);
                    // The scale is fixed at 0 to 200 whatever the value is. With ticks every 25
                    // this gives nine labelled ticks: 0, 25, 50 and so on up to 200. A res above
                    // 200 or below 0 lies outside this range.
                    circularGauge.axis(0).scale().minimum(0).maximum(200);
                    circularGauge.axis(0).labels().fontColor(font_color);
                    circularGauge.axis(0).scale().ticks("{interval: 25}")
                            .minorTicks("{interval: 25}");

                    // The needle runs from 62% to 78% of the radius and tapers from 6% wide at its
                    // base to zero width at its tip.
                    circularGauge.needle(0)
                            .stroke(null)
                            .startRadius("62%")
                            .endRadius("78%")
                            .startWidth("6%")
                            .middleWidth("3%")
                            .endWidth(0);

                    // The centre cap is switched off, which fits a needle that starts at 62% of
                    // the radius and never reaches the centre.
                    circularGauge.cap().radius("4%").enabled(false).stroke(null);

                    // Label 0 is turned off; label 1 carries the numeric readout in the middle of
                    // the dial.
                    circularGauge.label(0).enabled(false);
                    // String.format uses the default locale. So 87.456 becomes 87.46% here, or
                    // 87,46% on a device whose locale uses a comma as the decimal sign.
                    circularGauge.label(1)
                            .text("<span>" + String.format("%.2f", totalValue) + "%" + "</span>")
                            .fontColor(font_color)
                            .useHtml(true);
                    // adjustFontSize with both flags lets the text shrink or grow to fit a 50% by
                    // 25% box centred on the gauge, with no inner padding.
                    circularGauge.label(1)
                            .anchor(Anchor.CENTER)
                            .hAlign(HAlign.CENTER)
                            .vAlign(VAlign.MIDDLE)
                            .adjustFontSize(true, true)
                            .padding(0, 0, 0, 0)
                            .width("50%")
                            .height("25%");

                    // A coloured band covers the whole 0 to 200 scale on the inside of the axis.
                    // It is 21 units thick at both ends and sits at radius 80 like the axis, with
                    // the fill list spread across the range.
                    circularGauge.range(0,"{\n" +
                            "    from: 0,\n" +
                            "    to: 200,\n" +
                            "    position: 'inside',\n" +
                            "    fill: \n" +
                            "                [\n" +
                            "                '#FE0024',\n" +
                            "                '#FF6800',\n" +
                            "                '#ffff37',\n" +
                            "                '#FFFF01',\n" +
                            "                '#26FF02',\n" +
                            "                '#096A09',\n" +
                            "                '#175732',\n" +
                            "                '#18391E',\n" +
                            "          ]\n" +
                            "        ,\n" +
                            "    stroke: '1 #000',\n" +
                            "    startSize: 21,\n" +
                            "    endSize: 21,\n" +
                            "    radius: 80,\n" +
                            "    zIndex: 1\n" +
                            "  }");

                    // Setting the chart is the last step, after all configuration, so the view
                    // renders the finished gauge.
                    anyChartView.setChart(circularGauge);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // This only queues the request. drawSpeedGaugeAny returns before any response arrives, and
        // errors only print a stack trace without adding views.
        queue.add(jsonObjectRequest);
    }

    /**
     * Draws a clustered column chart with one column series per configured series. The response's
     * res must be a JSON object that maps each category to an array of numbers, one per series in
     * series order.
     */
    private void drawColumnChartAny() throws UnsupportedEncodingException {
        RequestQueue queue=Volley.newRequestQueue(context);
        String url ="https://dashboard.example/cbi/webapi/SQL/"+path;
        JSONObject  datasetJ = new JSONObject(dataset);
        JSONObject  Filtre_map = new JSONObject(Filtre);
        String raw = "{\"dataset\": "+datasetJ+", \"filtre\": " +Filtre_map+ ", \"requete\": "+ JSONObject.quote(requete)+"}";
        List<KeyValuePair> labelValuePairs= new ArrayList<KeyValuePair>();
        String encodedraw=URLEncoder.encode(raw,"UTF-8");
        labelValuePairs.add(new KeyValuePair("raw",encodedraw));
        url = URLGenerator.generateUrl(url, labelValuePairs);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,null ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    AnyChartView anyChartView = createAnyChartProgressbar();
                    Cartesian cartesian = AnyChart.cartesian();
                    cartesian.background(background);
                    cartesian.animation(true);
                    cartesian.title().useHtml(true)
                            .text(nom + "<br/>'+\n      '<span style=\" font-size: 15;\">" + response.get("subtitle") + "</span>")
                            .fontSize(17).enabled(true).fontColor(font_color);

                    // nom_serie and couleur_serie are copied into arrays indexed by series number.
                    // A missing key or a value that is not a List throws an unchecked exception
                    // that escapes the JSONException handler.
                    String serie_name[] = ((List<String>) dataset.get("nom_serie")).toArray(new String[0]);
                    String serie_color[] = ((List<String>) dataset.get("couleur_serie")).toArray(new String[0]);
                    // nombre_serie decides how many series are drawn. Parsing its string form
                    // accepts an Integer, a Long or a numeric String alike.
                    long serie_nbr = Long.valueOf(dataset.get("nombre_serie").toString());
                    // convertToMapStringDouble turns res into category keys with their numbers.
                    // The categories become x values and the numbers become the fields value0,
                    // value1 and so on.
                    Map<String, List<Double>> mapData = JsonObjectManager.convertToMapStringDouble((JSONObject) response.get("res"));
                    System.out.println("hhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhh "+mapData.keySet());
                    // More than five categories spread the x labels over two staggered rows so
                    // that neighbouring labels do not collide; five or fewer use one row.
                    int stagger_lines = 1;
                    if(mapData.keySet().size() > 5){
                        stagger_lines = 2;
                    }
                    List<DataEntry> dataEntries = new ArrayList<>();
                    // Fills dataEntries with one entry per category. The Set then lets each series
                    // pick its own value field through mapAs.
                    EntryDataToChart(mapData, dataEntries);
                    Set set = Set.instantiate();
                    set.data(dataEntries);

                    for (int i = 0; i < serie_nbr; i++) {
                        // Series i reads field valuei of every entry, for example value0 for the
                        // first series. A category whose number list is shorter than the series
                        // count has no such field for the later series.
                        Column bar = cartesian.column(set.mapAs("{ x: 'x', value: 'value" + i + "' }"));
                        bar.name(serie_name[i]);
                        bar.color(serie_color[i]);
                        bar.tooltip()
                                .position(Position.AUTO)
                                .anchor(Anchor.AUTO);
                        // Labels on every column show its value in the font colour, with position,
                        // anchor and font size chosen automatically.
                        bar.labels().enabled(true)
                                .fontColor(font_color)
                                .anchor(Anchor.AUTO)
                                .position(String.valueOf(Position.AUTO))
                                .adjustFontSize(true);
                    }


                    cartesian.xAxis(true);
                    cartesian.xAxis(0).labels().fontColor(font_color);
                    cartesian.xAxis(0).staggerMode(true).staggerLines(stagger_lines);

                    cartesian.yAxis(true);
                    cartesian.yAxis(0).labels().fontColor(font_color);
                    cartesian.legend().enabled(legend_enabled).position("bottom").itemsLayout(LegendLayout.HORIZONTAL_EXPANDABLE)
                            .fontColor(font_color).align(Align.LEFT);
                    // Pinning the y minimum at zero keeps columns rising from the axis even when
                    // all values are large.
                    cartesian.yScale().minimum(0d);
                    cartesian.tooltip().positionMode(TooltipPositionMode.POINT);

                    cartesian.tooltip()
                            .format();

                    // Hovering highlights one point at a time rather than the whole category.
                    cartesian.interactivity().hoverMode(HoverMode.SINGLE);
                    anyChartView.setChart(cartesian);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        queue.add(jsonObjectRequest);
    }

        /**
         * Draws concentric progress rings, one per series, on a 270 degree gauge. res must be a
         * JSON array holding the ring values. Each ring lies over a light track bar that always
         * shows the inserted full-scale value of 100, which matches the axis maximum.
         */
        private void drawCircularGaugeAny() throws UnsupportedEncodingException {
            RequestQueue queue=Volley.newRequestQueue(context);
            String url ="https://dashboard.example/cbi/webapi/SQL/"+path;
            JSONObject  datasetJ = new JSONObject(dataset);
            System.out.println("datasetJ "+datasetJ);
            JSONObject  Filtre_map = new JSONObject(Filtre);
            String raw = "{\"dataset\": "+datasetJ+", \"filtre\": " +Filtre_map+  ", \"requete\": "+ JSONObject.quote(requete)+"}";
            List<KeyValuePair> labelValuePairs= new ArrayList<KeyValuePair>();
            String encodedraw=URLEncoder.encode(raw,"UTF-8");
            labelValuePairs.add(new KeyValuePair("raw",encodedraw));
            url = URLGenerator.generateUrl(url, labelValuePairs);
            JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,null ,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        System.out.println("resquery "+response);
                        List mapData;
                        int barRadius,barWidth,labelOffsetY,stroke_size;
                        AnyChartView anyChartView = createAnyChartProgressbar();
                        CircularGauge circularGauge = AnyChart.circular();

                        circularGauge.background(background);
                        circularGauge.stroke(null).padding(0d, 0d, 0d, 0d).margin(10d, 10d, 10d, 10d);//padding legend avec le chart
                        circularGauge.animation(true);
                        circularGauge.title().useHtml(true)
                                .text(nom + "<br/>'+\n      '<span style=\" font-size: 15;\">" + response.get("subtitle") + "</span>")
                                .fontSize(17).enabled(true).fontColor(font_color);


                        // convertToList yields the values in array order. Entry i belongs to
                        // series i, except that entries from index 5 on move up one place after
                        // the insert below.
                        mapData  = JsonObjectManager.convertToList((JSONArray) response.get("res"));
                        // Padding to five entries guarantees that index 5 exists for the insert
                        // below. For example [40, 70] becomes [40, 70, 0, 0, 0].
                        while(mapData.size() < 5){
                            mapData.add(0);
                        }
                        // index 5 holds the full-scale value used by the background bars
                        mapData.add(5,100);
                        // The whole list becomes the gauge data, so each bar's dataIndex refers to
                        // a position in this list.
                        circularGauge.data(new SingleValueDataSet(mapData));

                        // Here the series names and colours stay as Lists and are passed whole to
                        // makeBarWithBar, which indexes them by series number.
                        List<String> serie_name = (List<String>) dataset.get("nom_serie");
                        long serie_nbr = Long.valueOf(dataset.get("nombre_serie").toString());
                        List<String> serie_color = (List<String>) dataset.get("couleur_serie");

                        System.out.println(mapData+"\n"+serie_name+"\n"+serie_nbr+"\n"+serie_color);


                        // Removes the outline and inner padding so the rings can use the full
                        // area; margins were already set above.
                        circularGauge.fill(background).stroke(null).padding(0d, 0d, 0d, 0d);
                        // The arc starts at 0 degrees and sweeps 270, leaving a quarter of the
                        // circle empty.
                        circularGauge.startAngle(0d);
                        circularGauge.sweepAngle(270);


                        // This axis only sets the geometry: radius 100 and a 0 to 100 scale, with
                        // labels and ticks hidden. A value of 100 therefore fills a whole ring, as
                        // the track bars do.
                        Circular xAxis1 = circularGauge.axis(0).radius(100d)
                                .width(1d)
                                .fill((Fill)null);

                        xAxis1.scale()
                                .minimum(0d)
                                .maximum(100d);

                        xAxis1.ticks("{ interval: 1 }");
                        xAxis1.minorTicks("{ interval: 1 }");
                        xAxis1.labels().enabled(false);
                        xAxis1.ticks().enabled(false);
                        xAxis1.minorTicks().enabled(false);
                        // Pattern ###.## drops trailing zeros and keeps at most two decimals: 12.5
                        // prints as 12.5, 33.333 as 33.33 and 40.0 as 40.
                        DecimalFormat decimalFormat = new DecimalFormat("###.##");
                        // barRadius starts as the innermost ring's radius and grows on each
                        // iteration. stroke_size is the extra gap added between neighbouring
                        // rings.
                        barRadius = 30;
                        stroke_size = 3;


                        // More than three series shrink the rings so that they fit inside radius
                        // 100. Four series give 100/4 = 25, and seven give 100/7 = 14 by integer
                        // division. Up to three series keep 30.
                        if (serie_nbr > 3) {
                            barRadius = (int) (100 / serie_nbr);
                        }
                        // The bar is three units thinner than the radius step; for example a
                        // radius of 25 gives a width of 22.
                        barWidth = barRadius - 3;//espace gap
                        // The first ring's label offset is derived from the bar width. Each later
                        // label moves further down by twice the bar width.
                        labelOffsetY = barWidth - 4;
                        // Worked example with four series: radius 25, width 22 and label offset
                        // 18. Each step adds 22 plus 3, so rings are drawn at radii 25, 50, 75 and
                        // 100, and the label offsets run 18, 62, 106, 150. With two series the
                        // radii are 30 and 60 and the offsets 23 and 77.
                        for (int i = 0; i < serie_nbr; i++) {
                            int k = i;
                            System.out.println("offsety avant " + labelOffsetY + " " + barWidth + " " + barRadius);
                            // index 5 is taken by the full-scale value
                            if (k > 4) k++;
                            // k is the data index and label id used for this ring, and i is the
                            // index into names and colours. From i = 5 on they differ by one; for
                            // example i = 5 reads data index 6.
                            makeBarWithBar(circularGauge, barRadius, k, i, barWidth,true, serie_name, serie_color, decimalFormat, mapData,labelOffsetY);
                            // The next ring starts one bar width plus the stroke gap further out,
                            // so rings never overlap.
                            barRadius = barRadius + barWidth + stroke_size;
                            System.out.println("offsety " + labelOffsetY + " " + barWidth + " " + barRadius);
                            labelOffsetY+=barWidth*2;
                        }


                        anyChartView.setChart(circularGauge);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener(){

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            queue.add(jsonObjectRequest);
        }

        /**
         * Adds one ring to the gauge: a coloured bar showing the series value and, beneath it, a
         * track bar of the same radius and width that always shows data index 5. index picks the
         * data entry, the label id and the bar id; map_index picks the name and the colour.
         */
        private void makeBarWithBar(CircularGauge gauge,int init_radius,int index,int map_index,int axis_size,boolean label_enabled,List<String> serie_name,List<String> serie_color,DecimalFormat decimalFormat,List MapData,int labelOffsetY){
            // The track keeps this outline only when no label is drawn; when a label is drawn the
            // outline is cleared below.
            String stroke_color = "1 #e5e4e4";
            if(label_enabled) {
                // The label reads the entry at index as a String and parses it. For example, a
                // name Sales with entry 33.333 shows Sales 33.33%.
                gauge.label(index)
                        .text(serie_name.get(map_index) + " " + decimalFormat.format(Double.valueOf((String) MapData.get(index))) + "%")
                        .useHtml(true);
                // Labels are anchored at their right-centre point, with 40 units of top padding
                // and a vertical offset of labelOffsetY plus 37. The growing offsets passed by the
                // caller therefore stack successive rings' labels one below another.
                gauge.label(index)
                        .useHtml(true)
                        .hAlign(HAlign.CENTER)
                        .vAlign(VAlign.MIDDLE)
                        .anchor(Anchor.RIGHT_CENTER)
                        .padding(40, 10, 0, 0)
                        .offsetY(labelOffsetY+37)
                        .offsetX(0);
                stroke_color = null;
            }

            // The value bar uses index as both its id and its data index, takes the series colour,
            // and uses zIndex 5 so it is drawn over its track.
            gauge.bar(index)
                    .dataIndex(index)
                    .radius(init_radius)
                    .width(axis_size)
                    .fill(serie_color.get(map_index).toString())
                    .stroke(null)
                    .zIndex(5);
            // Adding 100 to the id keeps track bars from replacing value bars while fewer than 100
            // rings are drawn. dataIndex 5 shows the inserted full-scale 100, and zIndex 4 places
            // the track beneath the value bar.
            gauge.bar(index+100)
                    .dataIndex(5)
                    .radius(init_radius)
                    .width(axis_size)
                    .fill("#F5F4F4")
                    .stroke(stroke_color)
                    .zIndex(4);

        }

        /**
         * Draws a 3D clustered column chart from the same category-to-numbers res as the flat
         * column chart. It adds one column series per configured series and staggers the x labels
         * when there are more than five categories.
         */
        private void draw3DColumnChartAny() throws UnsupportedEncodingException {
            RequestQueue queue=Volley.newRequestQueue(context);
            String url ="https://dashboard.example/cbi/webapi/SQL/"+path;
            JSONObject  datasetJ = new JSONObject(dataset);
            System.out.println("datasetJ "+datasetJ);
            JSONObject  Filtre_map = new JSONObject(Filtre);
            String raw = "{\"dataset\": "+datasetJ+", \"filtre\": " +Filtre_map+ ", \"requete\": "+ JSONObject.quote(requete)+"}";
            List<KeyValuePair> labelValuePairs= new ArrayList<KeyValuePair>();
            String encodedraw=URLEncoder.encode(raw,"UTF-8");
            labelValuePairs.add(new KeyValuePair("raw",encodedraw));
            url = URLGenerator.generateUrl(url, labelValuePairs);
            JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,null ,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        System.out.println("resquery "+response);
                        AnyChartView anyChartView = createAnyChartProgressbar();
                        Cartesian3d chart = AnyChart.column3d();
                        chart.background(background);
                        chart.animation(true);
                        chart.title().useHtml(true)
                                .text(nom + "<br/>'+\n      '<span style=\" font-size: 15;\">" + response.get("subtitle") + "</span>")
                                .fontSize(17).enabled(true).fontColor(font_color);
                        String serie_name[] = ((List<String>) dataset.get("nom_serie")).toArray(new String[0]);
                        String serie_color[] = ((List<String>) dataset.get("couleur_serie")).toArray(new String[0]);
                        long serie_nbr = Long.valueOf(dataset.get("nombre_serie").toString());
                        Map<String, List<Double>> mapData = JsonObjectManager.convertToMapStringDouble((JSONObject) response.get("res"));
                        int stagger_lines = 1;
                        if(mapData.keySet().size() > 5){
                            stagger_lines = 2;
                        }
                        List<DataEntry> dataEntries = new ArrayList<>();
                        EntryDataToChart(mapData, dataEntries);
                        Set set = Set.instantiate();
                        set.data(dataEntries);

                        // Each series is created, named and coloured in one chain; its values come
                        // from field valuei of each entry.
                        for (int i = 0; i < serie_nbr; i++) {
                            chart.column(set.mapAs("{ x: 'x', value: 'value" + i + "' }"))
                                    .name(serie_name[i])
                                    .color(serie_color[i]);
                            // These label settings belong to the chart, not to a series, so every
                            // iteration applies the same values again; the result is the same as a
                            // single call.
                            chart.labels().enabled(true)
                                    .fontColor(font_color)
                                    .anchor(Anchor.AUTO)
                                    .position(String.valueOf(Position.AUTO))
                                    .adjustFontSize(true);
                        }

                        chart.yScale().minimum(0d);
                        // Adds 20 units of padding beneath each category label and colours the
                        // labels with the font colour.
                        chart.xAxis(0).labels().padding(0d, 0d, 20d, 0d).fontColor(font_color);
                        chart.xAxis(0).staggerMode(true).staggerLines(stagger_lines);
                        chart.yAxis(0).labels().format("{%Value}{groupsSeparator: }").fontColor(font_color);

                        chart.legend().enabled(legend_enabled).position("bottom").itemsLayout(LegendLayout.HORIZONTAL_EXPANDABLE)
                                .fontColor(font_color).align(Align.LEFT);

                        // Tooltips follow the hovered point and appear to its right. They are
                        // anchored at their left-centre and shifted 5 units sideways.
                        chart.tooltip()
                                .positionMode(TooltipPositionMode.POINT)
                                .position("right")
                                .anchor(Anchor.LEFT_CENTER)
                                .offsetX(5d)
                                .offsetY(0d);

                        // The depth is 10% of the column size with a 45 degree view angle.
                        // zDistribution spreads the series along the depth axis, and zPadding sets
                        // the space between those depths.
                        chart.zAspect("10%")
                                .zPadding(20d)
                                .zAngle(45d)
                                .zDistribution(true);


                        anyChartView.setChart(chart);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener(){

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            queue.add(jsonObjectRequest);
        }

    /**
     * Draws a 3D horizontal bar chart. It matches draw3DColumnChartAny except that it uses
     * AnyChart.bar3d and sets no label staggering, so long category lists keep a single label row.
     */
    private void draw3DBarChartAny() throws UnsupportedEncodingException {
        RequestQueue queue=Volley.newRequestQueue(context);
        String url ="https://dashboard.example/cbi/webapi/SQL/"+path;
        JSONObject  datasetJ = new JSONObject(dataset);
        System.out.println("datasetJ "+datasetJ);
        JSONObject  Filtre_map = new JSONObject(Filtre);
        String raw = "{\"dataset\": "+datasetJ+", \"filtre\": " +Filtre_map+  ", \"requete\": "+ JSONObject.quote(requete)+"}";
        List<KeyValuePair> labelValuePairs= new ArrayList<KeyValuePair>();
        String encodedraw=URLEncoder.encode(raw,"UTF-8");
        labelValuePairs.add(new KeyValuePair("raw",encodedraw));
        url = URLGenerator.generateUrl(url, labelValuePairs);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,null ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    System.out.println("resquery "+response);
                    AnyChartView anyChartView = createAnyChartProgressbar();
                    Cartesian3d chart = AnyChart.bar3d();
                    chart.background(background);
                    chart.animation(true);
                    chart.title().useHtml(true)
                            .text(nom + "<br/>'+\n      '<span style=\" font-size: 15;\">" + response.get("subtitle") + "</span>")
                            .fontSize(17).enabled(true).fontColor(font_color);
                    String serie_name[] = ((List<String>) dataset.get("nom_serie")).toArray(new String[0]);
                    String serie_color[] = ((List<String>) dataset.get("couleur_serie")).toArray(new String[0]);
                    long serie_nbr = Long.valueOf(dataset.get("nombre_serie").toString());
                    Map<String, List<Double>> mapData = JsonObjectManager.convertToMapStringDouble((JSONObject) response.get("res"));
                    List<DataEntry> dataEntries = new ArrayList<>();
                    EntryDataToChart(mapData, dataEntries);
                    Set set = Set.instantiate();
                    set.data(dataEntries);

                    for (int i = 0; i < serie_nbr; i++) {
                        // Series i reads field valuei of each category entry, as in the other
                        // multi-series charts.
                        chart.bar(set.mapAs("{ x: 'x', value: 'value" + i + "' }"))
                                .name(serie_name[i])
                                .color(serie_color[i]);
                        chart.labels().enabled(true)
                                .fontColor(font_color)
                                .anchor(Anchor.AUTO)
                                .position(String.valueOf(Position.AUTO))
                                .adjustFontSize(true);
                    }

                    chart.yScale().minimum(0d);
                    chart.xAxis(0).labels().padding(0d, 0d, 20d, 0d).fontColor(font_color);
                    chart.yAxis(0).labels().format("{%Value}{groupsSeparator: }").fontColor(font_color);

                    chart.legend().enabled(legend_enabled).position("bottom").itemsLayout(LegendLayout.HORIZONTAL_EXPANDABLE)
                            .fontColor(font_color).align(Align.LEFT);
                    chart.tooltip()
                            .positionMode(TooltipPositionMode.POINT)
                            .position("right")
                            .anchor(Anchor.LEFT_CENTER)
                            .offsetX(5d)
                            .offsetY(0d);

                    chart.zAspect("10%")
                            .zPadding(20d)
                            .zAngle(45d)
                            .zDistribution(true);
                    anyChartView.setChart(chart);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Draws a pyramid in which each category is one layer, sized by its first number. Only
     * couleur_serie is read from the dataset; series names and count are not used.
     */
    private void drawPyramidChartAny() throws UnsupportedEncodingException {
        RequestQueue queue=Volley.newRequestQueue(context);
        String url ="https://dashboard.example/cbi/webapi/SQL/"+path;
        JSONObject  datasetJ = new JSONObject(dataset);
        System.out.println("datasetJ "+datasetJ);
        JSONObject  Filtre_map = new JSONObject(Filtre);
        String raw = "{\"dataset\": "+datasetJ+", \"filtre\": " +Filtre_map+  ", \"requete\": "+ JSONObject.quote(requete)+"}";
        List<KeyValuePair> labelValuePairs= new ArrayList<KeyValuePair>();
        String encodedraw=URLEncoder.encode(raw,"UTF-8");
        labelValuePairs.add(new KeyValuePair("raw",encodedraw));
        url = URLGenerator.generateUrl(url, labelValuePairs);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,null ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    System.out.println("resquery "+response);
                    AnyChartView anyChartView = createAnyChartProgressbar();
                    Pyramid chart = AnyChart.pyramid();
                    chart.background(background);
                    chart.animation(true);
                    chart.title().useHtml(true)
                            .text(nom + "<br/>'+\n      '<span style=\" font-size: 15;\">" + response.get("subtitle") + "</span>")
                            .fontSize(17).enabled(true).fontColor(font_color);
                    String serie_color[] = ((List<String>) dataset.get("couleur_serie")).toArray(new String[0]);
                    // The palette colours layers in data order, so the first colour goes to the
                    // first category.
                    chart.palette(serie_color);
                    Map<String, List<Double>> mapData = JsonObjectManager.convertToMapStringDouble((JSONObject) response.get("res"));
                    List<DataEntry> dataEntries = new ArrayList<>();
                    // Each entry's main value is the first number of its list, set by
                    // CustomDataEntryToChart. Single-series charts such as this one draw that
                    // value.
                    EntryDataToChart(mapData, dataEntries);

                    chart.data(dataEntries);

                    chart.legend().enabled(legend_enabled).position("bottom").itemsLayout(LegendLayout.HORIZONTAL_EXPANDABLE)
                            .fontColor(font_color).align(Align.LEFT).fontColor(font_color);
                    chart.legend().margin().bottom(10d);
                    // Labels show each layer's share of the total; for example, values 30 and 70
                    // read 30% and 70%.
                    chart.labels(true);
                    chart.labels()
                            .fontColor(font_color)
                            .format("{%yPercentOfTotal}%");

                    anyChartView.setChart(chart);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Draws a polar column chart. Each series becomes a ring of columns around the centre, with
     * one sector per category and the value axis hidden.
     */
    private void drawPolarChartAny() throws UnsupportedEncodingException {
        RequestQueue queue=Volley.newRequestQueue(context);
        String url ="https://dashboard.example/cbi/webapi/SQL/"+path;
        JSONObject  datasetJ = new JSONObject(dataset);
        System.out.println("datasetJ "+datasetJ);
        JSONObject  Filtre_map = new JSONObject(Filtre);
        String raw = "{\"dataset\": "+datasetJ+", \"filtre\": " +Filtre_map+  ", \"requete\": "+ JSONObject.quote(requete)+"}";
        List<KeyValuePair> labelValuePairs= new ArrayList<KeyValuePair>();
        String encodedraw=URLEncoder.encode(raw,"UTF-8");
        labelValuePairs.add(new KeyValuePair("raw",encodedraw));
        url = URLGenerator.generateUrl(url, labelValuePairs);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,null ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    System.out.println("resquery "+response);
                    AnyChartView anyChartView = createAnyChartProgressbar();
                    Polar chart = AnyChart.polar();
                    chart.background(background);
                    chart.animation(true);
                    chart.title().useHtml(true)
                            .text(nom + "<br/>'+\n      '<span style=\" font-size: 15;\">" + response.get("subtitle") + "</span>")
                            .fontSize(17).enabled(true).fontColor(font_color);
                    String serie_name[] = ((List<String>) dataset.get("nom_serie")).toArray(new String[0]);
                    String serie_color[] = ((List<String>) dataset.get("couleur_serie")).toArray(new String[0]);
                    long serie_nbr = Long.valueOf(dataset.get("nombre_serie").toString());
                    Map<String, List<Double>> mapData = JsonObjectManager.convertToMapStringDouble((JSONObject) response.get("res"));
                    List<DataEntry> dataEntries = new ArrayList<>();
                    EntryDataToChart(mapData, dataEntries);
                    Set set = Set.instantiate();
                    set.data(dataEntries);
                    // One column series per configured series, each reading field valuei and named
                    // and coloured from the dataset lists.
                    for (int i = 0; i < serie_nbr; i++) {
                        chart.column(set.mapAs("{ x: 'x', value: 'value" + i + "' }"))
                                .name(serie_name[i])
                                .color(serie_color[i]);
                    }
                    // An ordinal x scale gives each category an equal sector, and sortPointsByX
                    // orders the sectors by x. The default series type is also set to columns.
                    chart.sortPointsByX(true)
                            .defaultSeriesType(PolarSeriesType.COLUMN)
                            .yAxis(false)
                            .xScale(ScaleTypes.ORDINAL);

                    // A single tooltip describes only the hovered point.
                    chart.tooltip().displayMode(TooltipDisplayMode.SINGLE);

                    chart.legend().enabled(legend_enabled).position("bottom").itemsLayout(LegendLayout.HORIZONTAL_EXPANDABLE)
                            .fontColor(font_color).align(Align.LEFT).fontColor(font_color);
                    chart.legend().margin().bottom(3d).top(3d);

                    anyChartView.setChart(chart);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Draws a funnel of the categories, each slice sized by its first number and labelled with its
     * percent of the total.
     */
    private void drawFunnelChartAny() throws UnsupportedEncodingException {
        RequestQueue queue=Volley.newRequestQueue(context);
        String url ="https://dashboard.example/cbi/webapi/SQL/"+path;
        JSONObject  datasetJ = new JSONObject(dataset);
        System.out.println("datasetJ "+datasetJ);
        JSONObject  Filtre_map = new JSONObject(Filtre);
        String raw = "{\"dataset\": "+datasetJ+", \"filtre\": " +Filtre_map+  ", \"requete\": "+ JSONObject.quote(requete)+"}";
        List<KeyValuePair> labelValuePairs= new ArrayList<KeyValuePair>();
        String encodedraw=URLEncoder.encode(raw,"UTF-8");
        labelValuePairs.add(new KeyValuePair("raw",encodedraw));
        url = URLGenerator.generateUrl(url, labelValuePairs);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,null ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    System.out.println("resquery "+response);
                    AnyChartView anyChartView = createAnyChartProgressbar();
                    Funnel chart = AnyChart.funnel();
                    chart.background(background);
                    chart.animation(true);
                    chart.title().useHtml(true)
                            .text(nom + "<br/>'+\n      '<span style=\" font-size: 15;\">" + response.get("subtitle") + "</span>")
                            .fontSize(17).enabled(true).fontColor(font_color);
                    String serie_color[] = ((List<String>) dataset.get("couleur_serie")).toArray(new String[0]);
                    Map<String, List<Double>> mapData = JsonObjectManager.convertToMapStringDouble((JSONObject) response.get("res"));
                    List<DataEntry> dataEntries = new ArrayList<>();
                    EntryDataToChart(mapData, dataEntries);

                    chart.data(dataEntries);

                    // Slices take colours from couleur_serie in category order.
                    chart.palette(serie_color);
                    // The wide end is 80% of the chart width; the neck is 10% wide and takes the
                    // last 10% of the height.
                    chart.baseWidth("80%");
                    chart.neckWidth("10%");
                    chart.neckHeight("10%");
                    chart.labels(true);
                    chart.labels()
                            .fontColor(font_color)
                            .format("{%yPercentOfTotal}%");

                    chart.legend().enabled(legend_enabled).position("bottom").itemsLayout(LegendLayout.HORIZONTAL_EXPANDABLE)
                            .fontColor(font_color).align(Align.LEFT).fontColor(font_color);
                    chart.legend().margin().bottom(10d);

                    anyChartView.setChart(chart);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Draws a chart whose categories run along the vertical axis. Each series gets its own drawing
     * type from the response's type_serie array, one entry per series, through
     * checkTypeSerieVertical.
     */
    private void drawVerticalChartAny() throws UnsupportedEncodingException {
        RequestQueue queue=Volley.newRequestQueue(context);
        String url ="https://dashboard.example/cbi/webapi/SQL/"+path;
        JSONObject  datasetJ = new JSONObject(dataset);
        System.out.println("datasetJ "+datasetJ);
        JSONObject  Filtre_map = new JSONObject(Filtre);
        String raw = "{\"dataset\": "+datasetJ+", \"filtre\": " +Filtre_map+  ", \"requete\": "+ JSONObject.quote(requete)+"}";
        List<KeyValuePair> labelValuePairs= new ArrayList<KeyValuePair>();
        String encodedraw=URLEncoder.encode(raw,"UTF-8");
        labelValuePairs.add(new KeyValuePair("raw",encodedraw));
        url = URLGenerator.generateUrl(url, labelValuePairs);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,null ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    System.out.println("resquery "+response);
                    AnyChartView anyChartView = createAnyChartProgressbar();
                    Cartesian chart = AnyChart.vertical();
                    chart.background(background);
                    chart.animation(true);
                    chart.title().useHtml(true)
                            .text(nom + "<br/>'+\n      '<span style=\" font-size: 15;\">" + response.get("subtitle") + "</span>")
                            .fontSize(17).enabled(true);
                    chart.title().fontColor(font_color);
                    long serie_nbr = Long.valueOf(dataset.get("nombre_serie").toString());
                    // type_serie is read from the response rather than the dataset. It must have
                    // at least nombre_serie entries, because get(i) throws JSONException past the
                    // end. That exception ends the listener after the views have already been
                    // added.
                    JSONArray typeSerie = (JSONArray) response.get("type_serie");
                    String serie_name[] = ((List<String>) dataset.get("nom_serie")).toArray(new String[0]);
                    String serie_color[] = ((List<String>) dataset.get("couleur_serie")).toArray(new String[0]);
                    Map<String, List<Double>> mapData = JsonObjectManager.convertToMapStringDouble((JSONObject) response.get("res"));
                    List<DataEntry> dataEntries = new ArrayList<>();
                    EntryDataToChart(mapData, dataEntries);
                    Set set = Set.instantiate();
                    set.data(dataEntries);
                    // Each series maps its own value field and is then added as bars or a jump
                    // line according to its type entry. Any other type name adds nothing for that
                    // series.
                    for (int i = 0; i < serie_nbr; i++) {
                        Mapping mapping = set.mapAs("{ x: 'x', value: 'value" + i + "' }");
                        checkTypeSerieVertical(chart, typeSerie.get(i).toString(), mapping, serie_name[i], serie_color[i]);
                    }

                    chart.yScale().minimum(0d);

                    chart.tooltip()
                            .positionMode(TooltipPositionMode.POINT);

                    chart.interactivity().hoverMode(HoverMode.SINGLE);

                    chart.xAxis(true);
                    chart.xAxis(0).labels().fontColor(font_color);
                    chart.yAxis(true);
                    chart.yAxis(0).labels().fontColor(font_color);
                    chart.legend().margin(5d, 0, 3d, 0).enabled(legend_enabled).position("bottom").itemsLayout(LegendLayout.HORIZONTAL_EXPANDABLE)
                            .fontColor(font_color).align(Align.LEFT);
                    anyChartView.setChart(chart);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        queue.add(jsonObjectRequest);
    }


    /**
     * Draws a multi-line chart with one line per series over the categories, plus hover markers,
     * value labels and a crosshair.
     */
    private void drawLineChartAny() throws UnsupportedEncodingException {
            RequestQueue queue=Volley.newRequestQueue(context);
            String url ="https://dashboard.example/cbi/webapi/SQL/"+path;
            JSONObject  datasetJ = new JSONObject(dataset);
            System.out.println("datasetJ "+datasetJ);
            JSONObject  Filtre_map = new JSONObject(Filtre);
            String raw = "{\"dataset\": "+datasetJ+", \"filtre\": " +Filtre_map+  ", \"requete\": "+ JSONObject.quote(requete)+"}";
            List<KeyValuePair> labelValuePairs= new ArrayList<KeyValuePair>();
            String encodedraw=URLEncoder.encode(raw,"UTF-8");
            labelValuePairs.add(new KeyValuePair("raw",encodedraw));
            url = URLGenerator.generateUrl(url, labelValuePairs);
            JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,null ,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        System.out.println("resquery "+response);
                        AnyChartView anyChartView = createAnyChartProgressbar();
                        Cartesian chart = AnyChart.line();
                        chart.background(background);
                        chart.animation(true);
                        chart.title().useHtml(true)
                                .text(nom + "<br/>'+\n      '<span style=\" font-size: 15;\">" + response.get("subtitle") + "</span>")
                                .fontSize(17).enabled(true).fontColor(font_color);
                        String serie_name[] = ((List<String>) dataset.get("nom_serie")).toArray(new String[0]);
                        String serie_color[] = ((List<String>) dataset.get("couleur_serie")).toArray(new String[0]);
                        long serie_nbr = Long.valueOf(dataset.get("nombre_serie").toString());
                        Map<String, List<Double>> mapData = JsonObjectManager.convertToMapStringDouble((JSONObject) response.get("res"));
                        int stagger_lines = 1;
                        if(mapData.keySet().size() > 5){
                            stagger_lines = 2;
                        }
                        List<DataEntry> dataEntries = new ArrayList<>();
                        EntryDataToChart(mapData, dataEntries);
                        Set set = Set.instantiate();
                        set.data(dataEntries);
                        // Series i reads field valuei of every category entry; names and colours
                        // come from the dataset arrays at the same index.
                        for (int i = 0; i < serie_nbr; i++) {
                            Line line = chart.line(set.mapAs("{ x: 'x', value: 'value" + i + "' }"));
                            line.name(serie_name[i]);
                            line.color(serie_color[i]);
                            // Markers appear only on the hovered point, as circles of size 4, so
                            // the lines stay plain otherwise.
                            line.hovered().markers().enabled(true);
                            line.hovered().markers()
                                    .type(MarkerType.CIRCLE)
                                    .size(4d);
                            line.tooltip()
                                    .position(Position.AUTO)
                                    .anchor(Anchor.AUTO);
                            // Point labels are always shown in the font colour, with automatic
                            // anchor and position.
                            line.labels().enabled(true)
                                    .fontColor(font_color)
                                    .anchor(Anchor.AUTO)
                                    .position(String.valueOf(Position.AUTO));
                        }

                        chart.tooltip()
                                .positionMode(TooltipPositionMode.POINT);

                        // Same staggering rule as the column chart: two label rows above five
                        // categories, one row otherwise.
                        chart.xAxis(0).staggerMode(true).staggerLines(stagger_lines);
                        chart.xAxis(0).labels().fontColor(font_color);
                        chart.yAxis(0).labels().fontColor(font_color);
                        chart.legend().margin(5d, 0, 3d, 0).enabled(legend_enabled).position("bottom").itemsLayout(LegendLayout.HORIZONTAL_EXPANDABLE)
                                .fontColor(font_color).align(Align.LEFT);
                        // The crosshair draws guide lines through the pointer position.
                        chart.crosshair(true);
                        anyChartView.setChart(chart);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener(){

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            queue.add(jsonObjectRequest);
    }

    /**
     * Draws a pie with one slice per category, sized by the category's first number and coloured
     * from couleur_serie in data order.
     */
    private void drawPieChartAny() throws UnsupportedEncodingException {
        RequestQueue queue=Volley.newRequestQueue(context);
        String url ="https://dashboard.example/cbi/webapi/SQL/"+path;
        JSONObject  datasetJ = new JSONObject(dataset);
        System.out.println("datasetJ "+datasetJ);
        JSONObject  Filtre_map = new JSONObject(Filtre);
        String raw = "{\"dataset\": "+datasetJ+", \"filtre\": " +Filtre_map+  ", \"requete\": "+ JSONObject.quote(requete)+"}";
        List<KeyValuePair> labelValuePairs= new ArrayList<KeyValuePair>();
        String encodedraw=URLEncoder.encode(raw,"UTF-8");
        labelValuePairs.add(new KeyValuePair("raw",encodedraw));
        url = URLGenerator.generateUrl(url, labelValuePairs);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,null ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    System.out.println("resquery "+response);
                    AnyChartView anyChartView = createAnyChartProgressbar();
                    Pie pie = AnyChart.pie();
                    pie.background(background); ////couleur de l'arrierie hors chart
                    pie.animation(true);
                    pie.title().useHtml(true)
                            .text(nom + "<br/>'+\n      '<span style=\" font-size: 15;\">" + response.get("subtitle") + "</span>")
                            .fontSize(17).enabled(true).fontColor(font_color);
                    String serie_color[] = ((List<String>) dataset.get("couleur_serie")).toArray(new String[0]);
                    Map<String, List<Double>> mapData = JsonObjectManager.convertToMapStringDouble((JSONObject) response.get("res"));
                    List<DataEntry> dataEntries = new ArrayList<>();
                    EntryDataToChart(mapData, dataEntries);
                    pie.palette(serie_color);
                    pie.data(dataEntries);
                    // Slice labels are placed inside their slices.
                    pie.labels().position("inside");
                    pie.legend().margin(5d, 0, 3d, 0).enabled(legend_enabled).position("bottom").itemsLayout(LegendLayout.HORIZONTAL_EXPANDABLE)
                            .fontColor(font_color).align(Align.LEFT);
                    anyChartView.setChart(pie);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        queue.add(jsonObjectRequest);
    }







    /**
     * Draws a donut: the same slices as the pie, with an outer radius of 50% and an inner hole of
     * 30%.
     */
    private void drawDonutChartAny() throws UnsupportedEncodingException {
        RequestQueue queue=Volley.newRequestQueue(context);
        String url ="https://dashboard.example/cbi/webapi/SQL/"+path;
        JSONObject  datasetJ = new JSONObject(dataset);
        System.out.println("datasetJ "+datasetJ);
        JSONObject  Filtre_map = new JSONObject(Filtre);
        String raw = "{\"dataset\": "+datasetJ+", \"filtre\": " +Filtre_map+  ", \"requete\": "+ JSONObject.quote(requete)+"}";
        List<KeyValuePair> labelValuePairs= new ArrayList<KeyValuePair>();
        String encodedraw=URLEncoder.encode(raw,"UTF-8");
        labelValuePairs.add(new KeyValuePair("raw",encodedraw));
        url = URLGenerator.generateUrl(url, labelValuePairs);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,null ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    System.out.println("resquery "+response);
                    AnyChartView anyChartView = createAnyChartProgressbar();
                    Pie pie = AnyChart.pie();
                    pie.background(background);
                    pie.animation(true);
                    // The text is passed straight to title, and the returned title is then
                    // switched to HTML and styled on the next statement.
                    pie.title(nom + "<br/>'+\n      '<span style=\" font-size: 15;\">" + response.get("subtitle") + "</span>");
                    pie.title().useHtml(true)
                            .fontSize(17).enabled(true).fontColor(font_color);
                    // With radius 50% and innerRadius 30%, the ring spans from 30% to 50%.
                    pie.radius("50%");
                    pie.innerRadius("30%");

                    String serie_color[] = ((List<String>) dataset.get("couleur_serie")).toArray(new String[0]);
                    Map<String, List<Double>> mapData = JsonObjectManager.convertToMapStringDouble((JSONObject) response.get("res"));
                    List<DataEntry> dataEntries = new ArrayList<>();
                    EntryDataToChart(mapData, dataEntries);

                    pie.data(dataEntries);
                    pie.labels().position("inside");
                    pie.palette(serie_color);
                    pie.legend().margin(5d, 0, 3d, 0).enabled(legend_enabled).position("bottom").itemsLayout(LegendLayout.HORIZONTAL_EXPANDABLE)
                            .fontColor(font_color).align(Align.LEFT);
                    anyChartView.setChart(pie);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        queue.add(jsonObjectRequest);
    }


    /**
     * Draws a two-sided horizontal bar chart. The second number of each category is negated so
     * that its bar grows in the opposite direction. Formatters then show absolute values so both
     * sides read as positive amounts, and a second x axis is placed on the right.
     */
    private void drawBarChartAny() throws UnsupportedEncodingException {
        RequestQueue queue=Volley.newRequestQueue(context);
        String url ="https://dashboard.example/cbi/webapi/SQL/"+path;
        JSONObject  datasetJ = new JSONObject(dataset);
        System.out.println("datasetJ "+datasetJ);
        JSONObject  Filtre_map = new JSONObject(Filtre);
        String raw = "{\"dataset\": "+datasetJ+", \"filtre\": " +Filtre_map+   ", \"requete\": "+ JSONObject.quote(requete)+"}";
        List<KeyValuePair> labelValuePairs= new ArrayList<KeyValuePair>();
        String encodedraw=URLEncoder.encode(raw,"UTF-8");
        labelValuePairs.add(new KeyValuePair("raw",encodedraw));
        url = URLGenerator.generateUrl(url, labelValuePairs);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,null ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println("resquery "+response);
                    AnyChartView anyChartView = createAnyChartProgressbar();
                    Cartesian chart = AnyChart.bar();
                    chart.background(background);
                    chart.animation(true);
                    chart.title().useHtml(true)
                            .text(nom + "<br/>'+\n      '<span style=\" font-size: 15;\">" + response.get("subtitle") + "</span>")
                            .fontSize(17).enabled(true).fontColor(font_color);

                    String serie_name[] = ((List<String>) dataset.get("nom_serie")).toArray(new String[0]);
                    String serie_color[] = ((List<String>) dataset.get("couleur_serie")).toArray(new String[0]);
                    long serie_nbr = Long.valueOf(dataset.get("nombre_serie").toString());

                    Map<String, List<Double>> mapData = JsonObjectManager.convertToMapStringDouble((JSONObject) response.get("res"));
                    List<DataEntry> dataEntries = new ArrayList<>();
                    // Unlike the other methods, this one uses EntryDataToChartToBar, which flips
                    // the sign of value1. For category A with [10, 4], the entry holds value0 10
                    // and value1 -4.
                    EntryDataToChartToBar(mapData, dataEntries);
                    Set set = Set.instantiate();
                    set.data(dataEntries);
                    for (int i = 0; i < serie_nbr; i++) {
                        Bar bar = chart.bar(set.mapAs("{ x: 'x', value: 'value" + i + "' }"));
                        bar.name(serie_name[i]);
                        bar.color(serie_color[i]);
                        // The tooltip formatter is JavaScript run inside the chart's web view.
                        // Math.abs turns -4 back into 4, and toLocaleString adds the locale's
                        // digit grouping.
                        bar.tooltip()
                                .position(Position.AUTO)
                                .anchor(Anchor.AUTO)
                                .useHtml(true)
                                .format("function() {\n" +
                                        "    return Math.abs(this.value).toLocaleString();\n" +
                                        "  }");
                        bar.labels().enabled(true)
                                .fontColor(font_color)
                                .anchor(Anchor.AUTO)
                                .position(String.valueOf(Position.AUTO))
                                .adjustFontSize(true);
                    }

                    // Value stacking puts all series on one bar per category. With one positive
                    // and one negated series, the two parts extend to opposite sides of zero.
                    chart.yScale().stackMode(ScaleStackMode.VALUE);
                    // Axis labels use the same absolute-value formatter, so the negative side of
                    // the scale reads 10 rather than -10.
                    chart.yAxis(0).labels().fontColor(font_color)
                            .format("function() {\n" +
                                    "    return Math.abs(this.value).toLocaleString();\n" +
                                    "  }");

                    // Category labels may overlap instead of being hidden when space is short.
                    chart.xAxis(0d).overlapMode(LabelsOverlapMode.ALLOW_OVERLAP)
                            .labels().fontColor(font_color);

                    /// SUP X AXIS
                    Linear xAxis2 = chart.xAxis(1d);
                    // xAxis(1) is a second category axis; orienting it to the right places it on
                    // the side opposite the first axis.
                    xAxis2.enabled(true);
                    xAxis2.labels().fontColor(font_color);
                    xAxis2.orientation(Orientation.RIGHT);
                    xAxis2.overlapMode(LabelsOverlapMode.ALLOW_OVERLAP);

                    // This replaces the title text and size set at the start of the listener,
                    // using viewport-relative vw units instead of fixed sizes.
                    chart.title().useHtml(true)
                            .text(nom + "<br/>'+\n      '<span style=\" font-size: 3.8vw;\">" + response.get("subtitle") + "</span>")
                            .fontSize("4.5vw").enabled(true);
                    chart.title().fontColor(font_color);
                    chart.tooltip().positionMode(TooltipPositionMode.POINT);
                    chart.interactivity().hoverMode(HoverMode.SINGLE);
                    chart.legend().margin(5d, 0, 3d, 0).enabled(legend_enabled).position("bottom").itemsLayout(LegendLayout.HORIZONTAL_EXPANDABLE)
                            .fontColor(font_color).align(Align.LEFT);
                    anyChartView.setChart(chart);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Draws a mosaic chart with one Mekko series per configured series over the categories. The
     * category axis sits on top and the tooltip is combined.
     */
    private void drawMosaicChartAny() throws UnsupportedEncodingException {
        RequestQueue queue=Volley.newRequestQueue(context);
        String url ="https://dashboard.example/cbi/webapi/SQL/"+path;
        JSONObject  datasetJ = new JSONObject(dataset);
        System.out.println("datasetJ "+datasetJ);
        JSONObject  Filtre_map = new JSONObject(Filtre);
        String raw = "{\"dataset\": "+datasetJ+", \"filtre\": " +Filtre_map+  ", \"requete\": "+ JSONObject.quote(requete)+"}";
        List<KeyValuePair> labelValuePairs= new ArrayList<KeyValuePair>();
        String encodedraw=URLEncoder.encode(raw,"UTF-8");
        labelValuePairs.add(new KeyValuePair("raw",encodedraw));
        url = URLGenerator.generateUrl(url, labelValuePairs);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,null ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    System.out.println("resquery "+response);
                    AnyChartView anyChartView = createAnyChartProgressbar();
                    Mekko mekko = AnyChart.mosaic();
                    mekko.background(background);
                    mekko.animation(true);
                    mekko.title().useHtml(true)
                            .text(nom + "<br/>'+\n      '<span style=\" font-size: 15;\">" + response.get("subtitle") + "</span>")
                            .fontSize(17).enabled(true).fontColor(font_color);
                    String serie_name[] = ((List<String>) dataset.get("nom_serie")).toArray(new String[0]);
                    String serie_color[] = ((List<String>) dataset.get("couleur_serie")).toArray(new String[0]);
                    long serie_nbr = Long.valueOf(dataset.get("nombre_serie").toString());
                    Map<String, List<Double>> mapData = JsonObjectManager.convertToMapStringDouble((JSONObject) response.get("res"));
                    List<DataEntry> dataEntries = new ArrayList<>();
                    EntryDataToChart(mapData, dataEntries);
                    Set set = Set.instantiate();
                    set.data(dataEntries);
                    for (int i = 0; i < serie_nbr; i++) {
                        // Series i reads field valuei of every category entry and takes its name
                        // and colour from the dataset arrays.
                        mekko.mekko(set.mapAs("{ x: 'x', value: 'value" + i + "' }"))
                                .name(serie_name[i])
                                .color(serie_color[i]);
                    }
                    mekko.xAxis(0).orientation(Orientation.TOP).labels().fontColor(font_color);
                    mekko.yAxis(0).labels().fontColor(font_color);
                    // UNION shows all series of the hovered category in one tooltip.
                    mekko.tooltip().displayMode(TooltipDisplayMode.UNION);

                    mekko.legend().margin(5d, 0, 3d, 0).enabled(legend_enabled).position("bottom").itemsLayout(LegendLayout.HORIZONTAL_EXPANDABLE)
                            .fontColor(font_color).align(Align.LEFT);

                    anyChartView.setChart(mekko);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        queue.add(jsonObjectRequest);
    }
/**
 * Adds one series to the vertical chart according to value. bar creates bars with labels and a
 * tooltip anchored at its right-top. jumpline creates a jump line with a fixed two-unit stroke and
 * no labels. color is used only for bars. A null value throws NullPointerException from the string
 * switch.
 */
private void checkTypeSerieVertical(Cartesian chart, String value, Mapping map, String name, String color) {
    System.out.println("swith man : "+value);
    switch (value) {
        case "bar":
            Bar bar1 = chart.bar(map);
            bar1.name(name)
                    .tooltip()
                    .useHtml(true)
                    .anchor(Anchor.RIGHT_TOP);
            bar1.color(color);
            bar1.labels(true);
            bar1.labels()
                    .fontColor(font_color)
                    .anchor(Anchor.AUTO)
                    .adjustFontSize(true);
            break;

        case "jumpline":
            chart.jumpLine(map).name(name)
                    .stroke("2 #60727B")
                    .labels().enabled(false);
            break;
    }
}
    /**
     * Builds one data entry per map key, in the iteration order of the map's key set, which
     * therefore sets the category order on the chart. Each entry carries the key as x and its
     * numbers as value0, value1 and so on.
     */
    public  void EntryDataToChart(Map<String, List<Double>> arrdata, List<DataEntry> dt) {
        for (String key : arrdata.keySet()) {
            List<Double> allx = arrdata.get(key);
            dt.add(new CustomDataEntryToChart(key, allx));
        }
    }

    // negates the second series so it is drawn on the opposite side of the axis
    public void EntryDataToChartToBar(Map<String, List<Double>> arrdata, List<DataEntry> dt) {
        // The list inside arrdata is changed in place, so the caller's map also holds the negated
        // values afterwards. Lists with a single number are left alone.
        for (String key : arrdata.keySet()) {
            List<Double> allx = arrdata.get(key);
            // Example: [10, 4, 7] becomes [10, -4, 7]; only index 1 changes.
            if (allx.size() > 1) allx.set(1,allx.get(1) * -1);
            dt.add(new CustomDataEntryToChart(key, allx));
        }
    }

    /**
     * A data entry whose main value is the first number of its list. It also carries every number
     * under its own indexed field name, which the series mappings read.
     */
    private class CustomDataEntryToChart extends ValueDataEntry {
        public CustomDataEntryToChart(String x, List<Double> value) {
            // The first number becomes the entry's value field, which the pie, donut, funnel and
            // pyramid draw. An empty list throws IndexOutOfBoundsException here.
            super(x, value.get(0));
            setValue("x", x);
            int i =0;
            // Fields are numbered from 0 in list order: [10, -4] gives value0 10 and value1 -4.
            // These are the value0 and value1 names that the mapAs calls select.
            for (Number v : value){
                setValue("value"+i, v);
                i++;
            }

        }
    }
}
