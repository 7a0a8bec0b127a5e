/*
 * Turns a DICOM ECG object read from a stream into a metadata block and one labelled sample list
 * per lead. Builder parses the stream in its constructor into a WaveForm. The WaveForm keeps the
 * study and patient fields and builds a WaveFormChannel for each channel of the ORIGINAL waveform
 * item; each channel de-interleaves and scales its raw values. The optional filter step trims flat
 * edges and subtracts a baseline from every channel in place, so it must run before build. build
 * then copies the fields into Metadata, collects the overall minimum and maximum, and wraps each
 * channel in a Wave.
 */
package com.ellerel.meddream.api.resource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.util.TagUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcgStructureResource {

    private static final Logger LOGGER = LoggerFactory.getLogger(EcgStructureResource.class);

    /**
     * Has no setters; Builder.build writes the private fields directly, which the enclosing class
     * allows.
     */
    public static class Metadata {
        private String studyDateTime;
        private String seriesDescription;
        private String patientName;
        private String patientId;
        private String studyId;
        private Integer channelCount;
        private Integer sampleCount;
        private String frequency;
        /**
         * Start at the opposite extremes so the first channel value compared replaces them; with
         * no channels they keep these values.
         */
        private Double minValue = Double.MAX_VALUE;
        private Double maxValue = -Double.MAX_VALUE;

        public String getStudyDateTime() {
            return studyDateTime;
        }

        public String getSeriesDescription() {
            return seriesDescription;
        }

        public String getPatientName() {
            return patientName;
        }

        public String getPatientId() {
            return patientId;
        }

        public String getStudyId() {
            return studyId;
        }

        public Integer getChannelCount() {
            return channelCount;
        }

        public Integer getSampleCount() {
            return sampleCount;
        }

        public String getFrequency() {
            return frequency;
        }

        public Double getMinValue() {
            return minValue;
        }

        public Double getMaxValue() {
            return maxValue;
        }

    }

    /**
     * build passes the channel's own sample list here, so the list inside a Wave is the same
     * object the WaveFormChannel filled.
     */
    public static class WaveAttributes {
        private String label;
        private List<Double> samples;

        public WaveAttributes() {
        }

        public WaveAttributes(String label, List<Double> samples) {
            this.label = label;
            this.samples = samples;
        }

        public String getLabel() {
            return label;
        }

        public List<Double> getSamples() {
            return samples;
        }

        public void setSamples(List<Double> samples) {
            this.samples = samples;
            for (int i = 0; i < this.samples.size(); i++) {
                this.samples.set(i, this.samples.get(i));
            }
        }
    }

    /**
     * The id is the channel source code value, and type stays "waveform" for every instance.
     */
    public static class Wave {
        private String id;
        private String type = "waveform";
        private WaveAttributes attributes;

        public Wave() {
        }

        public Wave(String id, WaveAttributes attributes) {
            this.id = id;
            this.attributes = attributes;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public WaveAttributes getAttributes() {
            return attributes;
        }
    }

    private Metadata meta = new Metadata();
    /**
     * Null until Builder.build assigns a list.
     */
    private List<Wave> data;

    public Metadata getMeta() {
        return meta;
    }

    public List<Wave> getData() {
        return data;
    }

    /**
     * All parsing happens in the constructor; withFiltered is optional and must come before build.
     * Filtering changes the held WaveForm in place, so calling withFiltered(true) twice filters
     * twice, and every later build sees the filtered samples.
     */
    public static class Builder {
        WaveForm waveForm;

        public Builder(InputStream inputStream) throws IOException {
            // Closing the DicomInputStream at the end of the block also closes the stream passed
            // in, because it wraps that stream.
            try (DicomInputStream dicomInputStream = new DicomInputStream(inputStream)) {
                Attributes attributes = dicomInputStream.readFileMetaInformation();
                // The dataset is merged into the file meta attributes so that one Attributes
                // object answers lookups for both.
                attributes.addAll(dicomInputStream.readDataset(-1, -1));
                waveForm = new WaveForm(attributes);
            }
        }

        public Builder withFiltered(boolean filtered) {
            if (filtered) {
                waveForm.filter();
            }
            return this;
        }

        public EcgStructureResource build() {
            EcgStructureResource resource = new EcgStructureResource();
            // Each part is formatted separately, so "20200102" and "123045" give "2020-01-02
            // 12:30:45"; a part that fails leaves only the other part beside the space.
            resource.meta.studyDateTime = formatDate(waveForm.studyDate) + " " + formatTime(waveForm.studyTime);
            resource.meta.patientName = formatPatientName(waveForm.patientName);
            resource.meta.patientId = waveForm.patientId;
            resource.meta.studyId = waveForm.studyId;
            resource.meta.frequency = waveForm.frequency;
            resource.meta.channelCount = waveForm.numberOfChannels;
            resource.meta.sampleCount = waveForm.numberOfSamples;
            resource.data = new ArrayList<>(waveForm.channels.length);
            for (WaveFormChannel channel : waveForm.channels) {
                // Overall bounds across all channels; after filtering, each channel holds bounds
                // recomputed on its trimmed, corrected values.
                if (channel.minValue < resource.meta.minValue) {
                    resource.meta.minValue = channel.minValue;
                }
                if (channel.maxValue > resource.meta.maxValue) {
                    resource.meta.maxValue = channel.maxValue;
                }
                // Waves keep the order of the channel definition items.
                resource.data.add(new Wave(channel.id, new WaveAttributes(channel.label, channel.samples)));
            }
            return resource;
        }

        private String formatPatientName(String name) {
            // Person name components are separated by '^': "A^B^^" becomes "A B". A null name
            // gives "".
            return name == null ? "" : name.replace("^", " ").trim();
        }

        /**
         * A value not in yyyyMMdd form, such as "2020-01-02", is logged and gives "".
         */
        private String formatDate(String dateAsString) {
            try {
                LocalDate localDate = LocalDate.parse(dateAsString, DateTimeFormatter.ofPattern("yyyyMMdd"));
                return localDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
            } catch (DateTimeParseException e) {
                LOGGER.error(e.getMessage());
                return "";
            }
        }

        private String formatTime(String timeAsString) {
            try {
                // Only the first six characters are used, so "123045.5" gives "12:30:45". Input
                // shorter than six characters is logged and gives "" as well.
                LocalTime localTime = LocalTime.parse(timeAsString.substring(0, 6), DateTimeFormatter.ofPattern("HHmmss"));
                return localTime.format(DateTimeFormatter.ISO_LOCAL_TIME);
            } catch (DateTimeParseException | StringIndexOutOfBoundsException e) {
                LOGGER.error(e.getMessage());
                return "";
            }
        }
    }

    /**
     * Holds the header fields and the channels of one waveform; filter() rewrites the channel
     * samples in place.
     */
    public static class WaveForm {

        private String studyDate;
        private String studyTime;
        private String patientName;
        private String patientId;
        private String studyId;
        private String frequency;
        private int numberOfChannels;
        private int numberOfSamples;
        /**
         * Starts empty so that filter() and build() still work when no ORIGINAL waveform item
         * exists.
         */
        private WaveFormChannel[] channels = new WaveFormChannel[0];

        public WaveForm(Attributes attributes) throws IOException {
            studyDate = attributes.getString(Tag.StudyDate);
            studyTime = attributes.getString(Tag.StudyTime);
            patientName = attributes.getString(Tag.PatientName);
            patientId = attributes.getString(Tag.PatientID);
            studyId = attributes.getString(Tag.StudyID);
            // The loop walks the Waveform Sequence (5400,0100). Each ORIGINAL item overwrites the
            // fields, so the last one wins. If no item is ORIGINAL, channels stays empty.
            for (Attributes waveFormAttributes : attributes.getSequence(TagUtils.forName("54000100"))) {
                if ("ORIGINAL".equals(waveFormAttributes.getString(Tag.WaveformOriginality))) {
                    frequency = waveFormAttributes.getString(Tag.SamplingFrequency);
                    numberOfChannels = waveFormAttributes.getInt(Tag.NumberOfWaveformChannels, 0);
                    numberOfSamples = waveFormAttributes.getInt(Tag.NumberOfWaveformSamples, 0);
                    createChannels(waveFormAttributes);
                }
            }
        }

        /**
         * The buffer type follows Waveform Bits Allocated: 8 gives a byte buffer and 16 gives a
         * little-endian short view, so the bytes 0x34, 0x12 read as 4660. Every channel gets the
         * same buffer and picks out its own interleaved positions.
         */
        private void createChannels(Attributes attributes) throws IOException {
            Buffer buffer = null;
            int bitsAllocated = attributes.getInt(Tag.WaveformBitsAllocated, 0);
            if (bitsAllocated == 8) {
                buffer = ByteBuffer.wrap(attributes.getBytes(Tag.WaveformData));
                ((ByteBuffer) buffer).order(ByteOrder.LITTLE_ENDIAN);
            } else if (bitsAllocated == 16) {
                ByteBuffer waveformData = ByteBuffer.wrap(attributes.getBytes(Tag.WaveformData));
                waveformData.order(ByteOrder.LITTLE_ENDIAN);
                buffer = waveformData.asShortBuffer();
            }
            int len = numberOfChannels;
            // One channel per declared channel count, each reading the definition item at its own
            // index.
            channels = new WaveFormChannel[len];
            for (int i = 0; i < len; i++) {
                channels[i] = new WaveFormChannel(attributes, buffer, i);
            }
        }

        public void filter() {
            if (channels.length == 0) {
                return;
            }
            // Clipping comes first so that the drift knots are found on the trimmed samples.
            clipSides();
            removeBaselineDrift();
            // Channel 0's size holds for all channels because they are sliced alike; min and max
            // are recomputed because both steps changed the values.
            numberOfSamples = channels[0].samples.size();
            for (WaveFormChannel channel : channels) {
                channel.resetMinMaxValues();
            }
        }

        /**
         * The bounds come from channel 0 alone, and the same range is cut from every channel,
         * which keeps the leads aligned. Example: [5,5,5,3,4,4] gives left 3, right 3 and length
         * 1.
         */
        private void clipSides() {
            List<Double> samples = channels[0].samples;
            int left = findFirstInteresting(samples, 0);
            int right = findLastInteresting(samples, samples.size() - 1);
            int length = (right - left) + 1;
            for (WaveFormChannel channel : channels) {
                channel.slice(left, length);
            }
        }

        /**
         * Walks run by run from `from`: each run of two or more equal values is skipped whole, and
         * the start of the first run of length one is returned. Walking past the end throws inside
         * the try; this is logged and gives 0, so nothing is cut on the left.
         */
        private static int findFirstInteresting(List<Double> samples, int from) {
            try {
                int index = from;
                Double value = samples.get(index);
                do {
                    index++;
                } while (samples.get(index).equals(value));
                return index - 1 == from ? index - 1 : findFirstInteresting(samples, index);
            } catch (Exception e) {
                LOGGER.warn(e.getMessage(), e);
            }
            return 0;
        }

        /**
         * Mirrors findFirstInteresting from the end and returns the end of the last run of length
         * one. Running past index 0 gives size - 1, so nothing is cut on the right.
         */
        private static int findLastInteresting(List<Double> samples, int from) {
            try {
                int index = from;
                Double value = samples.get(index);
                do {
                    index--;
                } while (samples.get(index).equals(value));
                return index + 1 == from ? index + 1 : findLastInteresting(samples, index);
            } catch (Exception e) {
                LOGGER.warn(e.getMessage(), e);
            }
            return samples.size() - 1;
        }

        /**
         * Knots come from the channel picked by choseAmph and are applied to every channel, each
         * using its own values at those indices. The segment from 0 to the first knot is lowered
         * by that knot's value. Each segment between knots loses the straight line through its two
         * knot values. The segment from the last knot to the final index is lowered by the last
         * knot's value. With no knots the samples stay as they are.
         */
        public void removeBaselineDrift() {
            int p = choseAmph();
            List<Integer> qrs = getRPoints(channels[p].samples);
            int count = channels.length;
            // p is reused here as the channel index.
            for (p = 0; p < count; p++) {
                if (!qrs.isEmpty()) {
                    int i = 0;
                    for (Integer item : qrs) {
                        if (i == 0) {
                            fixFilterKnots(p, i, item, 1);
                        } else {
                            fixFilterKnots(p, i, item, 0);
                        }
                        // i holds the previous knot, so each segment starts where the last one
                        // ended.
                        i = item;
                    }
                    fixFilterKnots(p, i, channels[p].samples.size() - 1, 2);
                }
            }
        }

        /**
         * Averages the first twentieth of each channel, so 1000 samples average the first 50, and
         * returns the channel whose mean has the largest absolute value. Ties keep the earlier
         * channel, and channel 0 is the default. With fewer than 20 samples the count is 0, the
         * mean is NaN and that channel is never picked.
         */
        private int choseAmph() {
            double[] result = {0.0, 0.0};
            int count = channels.length;
            for (int i = 0; i < count; i++) {
                List<Double> samples = channels[i].samples;
                int testSize = samples.size() / 20;
                double sum = 0.0;
                for (int j = 0; j < testSize; j++) {
                    sum += samples.get(j);
                }
                double tmp = sum / testSize;
                if (Math.abs(result[1]) < Math.abs(tmp)) {
                    result[0] = (double)i;
                    result[1] = tmp;
                }
            }
            return (int)result[0];
        }

        // Runs the samples through a chain of filters and picks the indices used as knots for baseline correction
        private List<Integer> getRPoints(List<Double> arr) {
            double[] B1 = {1.0, 0.0, 0.0, 0.0, 0.0, 0.0, -2, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
            double[] A1 = {1.0, -2.0, 1.0};
            // Each stage feeds the next and returns one value per input value, since filter is
            // called with cut 0 and a single block.
            double[] y1 = filter(B1, A1, arr.size(), listToArray(arr), 0, 1);
            double[] B2 = { -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,32,-32,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};
            double[] A2 = {32, -32};
            // With A2 = {32, -32}, each output is y2[n-1] plus the B2 sum divided by 32.
            double[] y2 = filter(B2, A2, y1.length, y1, 0, 1);
            double[] B3 = {0.2, 0.1, 0, -0.1, -0.2};
            double[] A3 = {1.0};
            // With A3 = {1.0} there is no feedback: y3[n] = 0.2x[n] + 0.1x[n-1] - 0.1x[n-3] -
            // 0.2x[n-4].
            double[] y3 = filter(B3, A3, y2.length, y2, 0, 1);
            double[] y4 = new double[y1.length];
            for (int i = 0; i < y1.length; i++) {
                // Squared, scaled by 10 and truncated toward zero, so 0.25 gives 0.625 and then 0.
                y4[i] = (int)(10 * Math.pow(y3[i], 2));
            }
            double num;
            double average = 0.0;
            List<Map> dataTemp = new ArrayList<Map>();
            // Each entry pairs i with the mean of y4[i-32] through y4[i-1]; the first entry is for
            // i = 32.
            for (int i = 32; i < y4.length; i++) {
                double sum = 0.0;
                for (int j = i - 32; j < i; j++) {
                    sum += y4[j];
                }
                num = sum / 32;
                average += num;
                Map map = new HashMap();
                map.put("ii", i);
                map.put("nums", num);
                dataTemp.add(map);
            }
            // The sum of window means is divided by the full length, not by the number of windows,
            // so the threshold sits below their plain mean.
            average = average / y1.length;
            int pp = 0;
            boolean pass = false;
            List<Integer> rpoints = new ArrayList<Integer>();
            for (int i = 0; i < dataTemp.size(); i++) {
                // A knot is recorded at the first window of each stretch whose mean is below the
                // threshold; pass stays true until a window at or above the threshold ends that
                // stretch.
                if (((Double)dataTemp.get(i).get("nums")).doubleValue() < average &&
                        (pp < 0 || ((Integer)dataTemp.get(i).get("ii")).intValue() - pp > 0)) {
                    if (!pass) {
                        rpoints.add((Integer)dataTemp.get(i).get("ii"));
                        pass = true;
                        pp = ((Integer)dataTemp.get(i).get("ii")).intValue();
                    }
                } else {
                    pass = false;
                }
            }
            // With more than two knots the first is overwritten by the second, so the list begins
            // with a repeated index; fixFilterKnots skips the zero-width segment this produces.
            if (rpoints.size() > 2)
                rpoints.set(0, rpoints.get(1));
            return rpoints;
        }

        /**
         * Applies y[n] = (sum of b[k]x[n-k] minus sum of a[k]y[n-k] for k >= 1) / a[0] to each of
         * leds blocks of wid values in x. The first blen outputs use only the k <= n history
         * available. The last cut inputs of each block are copied unfiltered, so each block yields
         * wid outputs.
         */
        private double[] filter(double[] b, double[] a, int wid, double[] x, int cut, int leds) {
            int n, k, p;
            List<Double> y = new ArrayList<Double>();
            int alen = a.length;
            int blen = b.length;
            // p is the offset of the current block within x and y.
            for(int i = 0; i < leds; i++) {
                p = wid * i;
                for( n = 0; n < blen; n++ ) {
                    y.add(0.0);
                    for( k = 0; k <= n; k++ ) {
                        y.set(n + p, y.get(n + p) + b[k] * x[n - k + p]);
                        if( a.length > 1 && k >= 1 && n >= 1 ) {
                            if (k < alen) {
                                y.set(n + p, y.get(n + p) - a[k] * y.get(n - k + p));
                            }
                        }
                    }
                    if( alen > 0 ) {
                        y.set(n + p, y.get(n + p) / a[0]);
                    }
                }
                for( n = blen; n < wid -cut; n++ ) {
                    y.add(0.0);
                    for( k = 0; k < blen; k++ ) {
                        y.set(n + p, y.get(n + p) + b[k] * x[n - k + p]);
                        if( alen > 1 && k >= 1 ) {
                            if (k < a.length) {
                                y.set(n + p, y.get(n + p) - a[k] * y.get(n - k + p));
                            }
                        }
                    }
                    if( alen > 0 ) {
                        y.set(n + p, y.get(n + p) / a[0]);
                    }
                }
                if (cut > 0) {
                    for( n = wid - cut; n < wid; n++ ) {
                        y.add(x[n + p]);
                    }
                }
            }
            return listToArray(y);
        }

        private double[] listToArray(List<Double> list) {
            double[] ret = new double[list.size()];
            for(int i = 0; i < list.size(); i++) {
                ret[i] = list.get(i);
            }
            return ret;
        }

        /**
         * Subtracts the straight line from (x1, y1) to (x2, y2) from samples x1 up to, but not
         * including, x2 of channel c. nochange 1 flattens the line to the value at x2, 2 flattens
         * it to the value at x1, and 0 keeps both. Because x2 is excluded, the next segment still
         * reads the unmodified knot value. Each knot ends at zero and the final sample is never
         * changed.
         */
        private void fixFilterKnots(int c, int x1, int x2, int nochange) {
            double difY, difX;
            List<Double> samples = channels[c].samples;
            Double y1 = samples.get(x1);
            Double y2 = samples.get(x2);
            if (nochange == 1) {
                y1 = y2;
            }
            if (nochange == 2) {
                y2 = y1;
            }
            difY = y2 - y1;
            difX = x2 - x1;
            // A zero-width segment, such as the repeated first knot from getRPoints, is skipped.
            if (difX != 0.0) {
                for (int k = x1; k < x2; k++) {
                    // Example: knots at 10 and 20 holding 2.0 and 4.0 give, at k = 15, 0.2 * 15 -
                    // 0.2 * 10 + 2.0 = 3.0 to subtract.
                    double point = difY / difX * k - difY / difX * x1 + y1;
                    samples.set(k, samples.get(k) - point);
                }
            }
        }
    }

    /**
     * One lead: its code and label, the calibration read from its channel definition item, and its
     * scaled samples with their running minimum and maximum.
     */
    public static class WaveFormChannel {

        String id;
        String label;
        float baseline;
        float sensitivity;
        float sensitivityCorrectionFactor;
        float scale;
        float filterLowFrequency;
        float filterHighFrequency;
        float notchFilterFrequency;
        int numberOfSamples;

        private List<Double> samples;

        private double minValue = Double.MAX_VALUE;
        private double maxValue = -Double.MAX_VALUE;

        public WaveFormChannel(Attributes attributes, Buffer waveformData, int channelIdx) {
            Attributes channel = ((Sequence) attributes.getValue(Tag.WaveformChannelDefinitionSequence)).get(channelIdx);
            Sequence channelSourceSequence = channel.getSequence(Tag.ChannelSourceSequence);
            id = channelSourceSequence.get(0).getString(Tag.CodeValue);
            label = channelSourceSequence.get(0).getString(Tag.CodeMeaning);
            // A case-insensitive "Lead " prefix is cut, so "Lead II" becomes "II".
            if (label.toLowerCase().startsWith("lead ")) {
                label = channelSourceSequence.get(0).getString(Tag.CodeMeaning).substring(5);
            }
            baseline = channel.getFloat(Tag.ChannelBaseline, 0.0f);
            sensitivity = channel.getFloat(Tag.ChannelSensitivity, 1.0f);
            sensitivityCorrectionFactor = channel.getFloat(Tag.ChannelSensitivityCorrectionFactor, 1.0f);
            // The factor depends on the first character of the units code value.
            scale = getUnitFactor(((Sequence) channel.getValue(Tag.ChannelSensitivityUnitsSequence)).get(0).getString(Tag.CodeValue));
            filterLowFrequency = channel.getFloat(Tag.FilterLowFrequency, 0.0f);
            filterHighFrequency = channel.getFloat(Tag.FilterHighFrequency, 0.0f);
            notchFilterFrequency = channel.getFloat(Tag.NotchFilterFrequency, 0.0f);
            numberOfSamples = attributes.getInt(Tag.NumberOfWaveformSamples, 0);
            samples = new ArrayList<>(numberOfSamples);
            fillChannelsSamples(waveformData, channelIdx,
                    attributes.getInt(Tag.NumberOfWaveformChannels, 0), attributes.getInt(Tag.WaveformBitsAllocated, 0));
        }

        /**
         * Codes starting with 'u' give 0.001, so "uV" scales by 0.001 while "mV" keeps 1; codes
         * shorter than two characters and all other first letters give 1.
         */
        private float getUnitFactor(String unit) {
            if (unit.length() < 2) {
                return 1.0f;
            }
            switch (unit.charAt(0)) {
                case 'm':
                    return 1.0f;
                case 'u':
                    return 0.001f;
                default:
                    return 1.0f;
            }
        }

        /**
         * Samples are interleaved across channels, so with 3 channels, channel 1 reads positions
         * 1, 4, 7 and so on up to the buffer limit, counted in bytes or shorts by buffer type.
         */
        private void fillChannelsSamples(Buffer waveformData, int channelIdx, int numberOfChannels, int bitsAllocated) {
            Double sample = null;
            for (int index = channelIdx; index < waveformData.limit(); index += numberOfChannels) {
                if (bitsAllocated == 8) {
                    // Byte values are signed, so 0xFF reads as -1.0.
                    sample = (double)((ByteBuffer) waveformData).get(index);
                } else if (bitsAllocated == 16) {
                    sample = (double)((ShortBuffer) waveformData).get(index);
                }
                addSample(sample);
            }
        }

        public void addSample(double sample) {
            // Example: raw 100, baseline 0, sensitivity 2.5 and both other factors 1 give 250.0.
            Double value = (sample + baseline) * sensitivityCorrectionFactor * sensitivity * scale;
            setMinMaxValue(value);
            samples.add(value);
        }

        private void setMinMaxValue(Double value) {
            if (value < minValue) {
                minValue = value;
            }
            if (value > maxValue) {
                maxValue = value;
            }
        }

        /**
         * subList returns a view backed by the previous list, so later set calls from
         * fixFilterKnots write through it; the end index offset + length is exclusive.
         */
        public void slice(int offset, int length) {
            samples = samples.subList(offset, length + offset);
        }

        /**
         * Restarts from the extreme sentinels, so an empty list leaves them unchanged.
         */
        public void resetMinMaxValues() {
            minValue = Double.MAX_VALUE;
            maxValue = -Double.MAX_VALUE;
            for (Double value : samples) {
                setMinMaxValue(value);
            }
        }
    }
}
