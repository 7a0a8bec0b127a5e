/*
 * Defines the global settings document as a tree of public-field beans. Jackson maps the tree to
 * and from JSON, and Bean Validation checks it through @NotNull, @Min, @Max, @Size and @Valid. The
 * root holds six sections, each created with defaults by field initializers or constructors, so a
 * freshly built object is already a complete default configuration. Hanging protocol groups nest
 * conditions, categories, layouts and viewports assembled with chained with-methods. Viewer
 * settings hold a toolbar tree of buttons, groups and actions, plus window presets and viewport
 * labels. Enum constants map to JSON strings through @JsonProperty where given, and Lombok's
 * @EqualsAndHashCode supplies field-by-field equality on the annotated classes.
 */
package com.ellerel.meddream.api.resource;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Root of the settings tree. Lombok-generated equality compares all six section fields, so two
 * roots are equal only when each section's own equals agrees. Each section in turn uses whatever
 * equality its class defines, down through the nested types.
 */
@EqualsAndHashCode
public class GlobalSettingsResource {
    private static final int ROW_MIN_SIZE = 1;
    private static final int ROW_MAX_SIZE = 3;
    /**
     * Column bounds that Layout.columns and Viewport.column use the same way. Together with the
     * row constants they allow grids from 1x1 up to 6 columns by 3 rows.
     */
    private static final int COLUMN_MIN_SIZE = 1;
    private static final int COLUMN_MAX_SIZE = 6;

    public enum Modality {
        CR, CT, DX, ECG, ES, IO, MG, MR, NM, OT, OP, PT, PX, RF, RG, XA, US, XC, LIVE, SR
    }


    /**
     * Hanging protocol section. It holds the set of modalities excluded from metadata fetching and
     * the list of protocol groups, both pre-filled by the constructor. Jackson also builds it
     * through that constructor, so a JSON document that omits either field keeps the defaults.
     */
    @EqualsAndHashCode
    public static class HangingProtocolsSettings {
        @NotNull
        public EnumSet<Modality> notFetchMetadata = EnumSet.noneOf(Modality.class);

        public List<HangingProtocolGroup> hp = new LinkedList<>();

        /**
         * Builds the default configuration. The steps run in order: the exclusion set first, then
         * the MG and CT groups, then the shared 2x2 layout, which must exist before the US and XA
         * groups that reference it.
         */
        public HangingProtocolsSettings() {
            // Fourteen of the twenty modalities are added. CR, DX, ECG, IO, MG and LIVE are left
            // out, so those six are the only codes absent from the default set.
            notFetchMetadata.add(Modality.CT);
            notFetchMetadata.add(Modality.ES);
            notFetchMetadata.add(Modality.MR);
            notFetchMetadata.add(Modality.NM);
            notFetchMetadata.add(Modality.OT);
            notFetchMetadata.add(Modality.OP);
            notFetchMetadata.add(Modality.PT);
            notFetchMetadata.add(Modality.PX);
            notFetchMetadata.add(Modality.RF);
            notFetchMetadata.add(Modality.RG);
            notFetchMetadata.add(Modality.XA);
            notFetchMetadata.add(Modality.US);
            notFetchMetadata.add(Modality.XC);
            notFetchMetadata.add(Modality.SR);
            // First default group, offered on one- and two-display desktops and chosen when tag
            // "00080060" matches "MG". Both of its categories repeat that study condition. In
            // "Layout 2x2", the viewport at column 1, row 1 takes instances where "00185101"
            // matches "MLO" and "00200062" matches "R", aligned right. Column 2, row 1 takes MLO
            // with L, aligned left, and row 2 repeats the pattern with "CC". "Layout 4x1" puts the
            // same four condition pairs in columns 1 to 4 of one row.
            hp.add(new HangingProtocolGroup(
                "1554387299335",
                "Group for desktop MG",
                "Group for desktop MG modality"
            )
                .withDevices(
                    HangingProtocolGroup.DeviceType.DESKTOP_1_DISPLAY,
                    HangingProtocolGroup.DeviceType.DESKTOP_2_DISPLAY
                )
                .withGroupConditions(
                    new HangingProtocolGroup.Condition(
                        "00080060",
                        HangingProtocolGroup.LogicOperand.MATCH,
                        "MG"
                    )
                )
                .withCategories(
                    new HangingProtocolGroup.Category(
                        "1554387332620",
                        "Layout 2x2",
                        "Layout 2x2 description"
                    )
                        .withStudyConditions(
                            new HangingProtocolGroup.Condition(
                                "00080060",
                                HangingProtocolGroup.LogicOperand.MATCH,
                                "MG"
                            )
                        )
                        .withLayout(
                            new HangingProtocolGroup.Layout(2, 2)
                                .withViewports(
                                    new HangingProtocolGroup.Viewport(1, 1)
                                        .withAlignment(HangingProtocolGroup.Alignment.RIGHT)
                                        .withInstanceConditions(
                                            new HangingProtocolGroup.Condition(
                                                "00185101",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "MLO"
                                            ),
                                            new HangingProtocolGroup.Condition(
                                                "00200062",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "R"
                                            )
                                        ),
                                    new HangingProtocolGroup.Viewport(2, 1)
                                        .withAlignment(HangingProtocolGroup.Alignment.LEFT)
                                        .withInstanceConditions(
                                            new HangingProtocolGroup.Condition(
                                                "00185101",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "MLO"
                                            ),
                                            new HangingProtocolGroup.Condition(
                                                "00200062",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "L"
                                            )
                                        ),
                                    new HangingProtocolGroup.Viewport(1, 2)
                                        .withAlignment(HangingProtocolGroup.Alignment.RIGHT)
                                        .withInstanceConditions(
                                            new HangingProtocolGroup.Condition(
                                                "00185101",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "CC"
                                            ),
                                            new HangingProtocolGroup.Condition(
                                                "00200062",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "R"
                                            )
                                        ),
                                    new HangingProtocolGroup.Viewport(2, 2)
                                        .withAlignment(HangingProtocolGroup.Alignment.LEFT)
                                        .withInstanceConditions(
                                            new HangingProtocolGroup.Condition(
                                                "00185101",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "CC"
                                            ),
                                            new HangingProtocolGroup.Condition(
                                                "00200062",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "L"
                                            )
                                        )
                                )
                        ),
                    new HangingProtocolGroup.Category(
                        "1554461073304",
                        "Layout 4x1",
                        "Layout 4x1 description"
                    )
                        .withStudyConditions(
                            new HangingProtocolGroup.Condition(
                                "00080060",
                                HangingProtocolGroup.LogicOperand.MATCH,
                                "MG"
                            )
                        )
                        .withLayout(
                            new HangingProtocolGroup.Layout(4, 1)
                                .withViewports(
                                    new HangingProtocolGroup.Viewport(1, 1)
                                        .withAlignment(HangingProtocolGroup.Alignment.RIGHT)
                                        .withInstanceConditions(
                                            new HangingProtocolGroup.Condition(
                                                "00185101",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "MLO"
                                            ),
                                            new HangingProtocolGroup.Condition(
                                                "00200062",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "R"
                                            )
                                        ),
                                    new HangingProtocolGroup.Viewport(2, 1)
                                        .withAlignment(HangingProtocolGroup.Alignment.LEFT)
                                        .withInstanceConditions(
                                            new HangingProtocolGroup.Condition(
                                                "00185101",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "MLO"
                                            ),
                                            new HangingProtocolGroup.Condition(
                                                "00200062",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "L"
                                            )
                                        ),
                                    new HangingProtocolGroup.Viewport(3, 1)
                                        .withAlignment(HangingProtocolGroup.Alignment.RIGHT)
                                        .withInstanceConditions(
                                            new HangingProtocolGroup.Condition(
                                                "00185101",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "CC"
                                            ),
                                            new HangingProtocolGroup.Condition(
                                                "00200062",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "R"
                                            )
                                        ),
                                    new HangingProtocolGroup.Viewport(4, 1)
                                        .withAlignment(HangingProtocolGroup.Alignment.LEFT)
                                        .withInstanceConditions(
                                            new HangingProtocolGroup.Condition(
                                                "00185101",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "CC"
                                            ),
                                            new HangingProtocolGroup.Condition(
                                                "00200062",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "L"
                                            )
                                        )
                                )
                        )
                )
            );

            // CT group, offered on all four device types. Its group condition uses the CONTAIN
            // operand on "00080060", while its category's study condition uses MATCH, so the two
            // are separate conditions that must be edited separately. Each centred viewport of the
            // 2x2 grid requires "00200011" EQUAL to its position number and "00200013" EQUAL to
            // "1". The positions run 1 to 4 in the order (1,1), (2,1), (1,2), (2,2).
            hp.add(new HangingProtocolGroup(
                    "1554722832754",
                    "Group for CT (all devices)",
                    "Group for CT (all devices) description"
                )
                    .withDevices(
                        HangingProtocolGroup.DeviceType.MOBILE,
                        HangingProtocolGroup.DeviceType.TABLET,
                        HangingProtocolGroup.DeviceType.DESKTOP_1_DISPLAY,
                        HangingProtocolGroup.DeviceType.DESKTOP_2_DISPLAY
                    )
                    .withGroupConditions(
                        new HangingProtocolGroup.Condition(
                            "00080060",
                            HangingProtocolGroup.LogicOperand.CONTAIN,
                            "CT"
                        )
                    )
                    .withCategories(
                        new HangingProtocolGroup.Category(
                            "15547228327540",
                            "Layout 2x2",
                            "Layout 2x2 description"
                        )
                            .withStudyConditions(
                                new HangingProtocolGroup.Condition(
                                    "00080060",
                                    HangingProtocolGroup.LogicOperand.MATCH,
                                    "CT"
                                )
                            )
                            .withLayout(
                                new HangingProtocolGroup.Layout(2, 2)
                                    .withViewports(
                                        new HangingProtocolGroup.Viewport(1, 1)
                                            .withAlignment(HangingProtocolGroup.Alignment.CENTER)
                                            .withInstanceConditions(
                                                new HangingProtocolGroup.Condition(
                                                    "00200011",
                                                    HangingProtocolGroup.LogicOperand.EQUAL,
                                                    "1"
                                                ),
                                                new HangingProtocolGroup.Condition(
                                                    "00200013",
                                                    HangingProtocolGroup.LogicOperand.EQUAL,
                                                    "1"
                                                )
                                            ),
                                        new HangingProtocolGroup.Viewport(2, 1)
                                            .withAlignment(HangingProtocolGroup.Alignment.CENTER)
                                            .withInstanceConditions(
                                                new HangingProtocolGroup.Condition(
                                                    "00200011",
                                                    HangingProtocolGroup.LogicOperand.EQUAL,
                                                    "2"
                                                ),
                                                new HangingProtocolGroup.Condition(
                                                    "00200013",
                                                    HangingProtocolGroup.LogicOperand.EQUAL,
                                                    "1"
                                                )
                                            ),
                                        new HangingProtocolGroup.Viewport(1, 2)
                                            .withAlignment(HangingProtocolGroup.Alignment.CENTER)
                                            .withInstanceConditions(
                                                new HangingProtocolGroup.Condition(
                                                    "00200011",
                                                    HangingProtocolGroup.LogicOperand.EQUAL,
                                                    "3"
                                                ),
                                                new HangingProtocolGroup.Condition(
                                                    "00200013",
                                                    HangingProtocolGroup.LogicOperand.EQUAL,
                                                    "1"
                                                )
                                            ),
                                        new HangingProtocolGroup.Viewport(2, 2)
                                            .withAlignment(HangingProtocolGroup.Alignment.CENTER)
                                            .withInstanceConditions(
                                                new HangingProtocolGroup.Condition(
                                                    "00200011",
                                                    HangingProtocolGroup.LogicOperand.EQUAL,
                                                    "4"
                                                ),
                                                new HangingProtocolGroup.Condition(
                                                    "00200013",
                                                    HangingProtocolGroup.LogicOperand.EQUAL,
                                                    "1"
                                                )
                                            )
                                    )
                            )
                    )
            );

            // One 2x2 layout, built once and passed to both the US and XA categories, so both
            // categories hold the same object. Changing its viewports or fields through either
            // category changes both. Its conditions reverse the CT arrangement: "00200011" stays
            // at "1" while "00200013" runs "1" to "4" over (1,1), (2,1), (1,2), (2,2).
            HangingProtocolGroup.Layout layout = new HangingProtocolGroup.Layout(2, 2)
                .withViewports(
                    new HangingProtocolGroup.Viewport(1, 1)
                        .withAlignment(HangingProtocolGroup.Alignment.CENTER)
                        .withInstanceConditions(
                            new HangingProtocolGroup.Condition(
                                "00200011",
                                HangingProtocolGroup.LogicOperand.EQUAL,
                                "1"
                            ),
                            new HangingProtocolGroup.Condition(
                                "00200013",
                                HangingProtocolGroup.LogicOperand.EQUAL,
                                "1"
                            )
                        ),
                    new HangingProtocolGroup.Viewport(2, 1)
                        .withAlignment(HangingProtocolGroup.Alignment.CENTER)
                        .withInstanceConditions(
                            new HangingProtocolGroup.Condition(
                                "00200011",
                                HangingProtocolGroup.LogicOperand.EQUAL,
                                "1"
                            ),
                            new HangingProtocolGroup.Condition(
                                "00200013",
                                HangingProtocolGroup.LogicOperand.EQUAL,
                                "2"
                            )
                        ),
                    new HangingProtocolGroup.Viewport(1, 2)
                        .withAlignment(HangingProtocolGroup.Alignment.CENTER)
                        .withInstanceConditions(
                            new HangingProtocolGroup.Condition(
                                "00200011",
                                HangingProtocolGroup.LogicOperand.EQUAL,
                                "1"
                            ),
                            new HangingProtocolGroup.Condition(
                                "00200013",
                                HangingProtocolGroup.LogicOperand.EQUAL,
                                "3"
                            )
                        ),
                    new HangingProtocolGroup.Viewport(2, 2)
                        .withAlignment(HangingProtocolGroup.Alignment.CENTER)
                        .withInstanceConditions(
                            new HangingProtocolGroup.Condition(
                                "00200011",
                                HangingProtocolGroup.LogicOperand.EQUAL,
                                "1"
                            ),
                            new HangingProtocolGroup.Condition(
                                "00200013",
                                HangingProtocolGroup.LogicOperand.EQUAL,
                                "4"
                            )
                        )
                );

            // US group, for single-display desktops only. It has one category whose study
            // condition repeats the group's MATCH on "US", and whose layout is the shared instance
            // built just above.
            hp.add(new HangingProtocolGroup(
                "1555607284978",
                "Group for desktop US",
                "Group for desktop US modality"
            )
                .withDevices(
                HangingProtocolGroup.DeviceType.DESKTOP_1_DISPLAY
            )
                .withGroupConditions(
                    new HangingProtocolGroup.Condition(
                        "00080060",
                        HangingProtocolGroup.LogicOperand.MATCH,
                        "US"
                    )
                )
                .withCategories(
                    new HangingProtocolGroup.Category(
                        "15556072849780",
                        "Layout 2x2",
                        "Layout 2x2 description"
                    )
                        .withStudyConditions(
                            new HangingProtocolGroup.Condition(
                                "00080060",
                                HangingProtocolGroup.LogicOperand.MATCH,
                                "US"
                            )
                        )
                        .withLayout(layout)
                )
            );

            // XA group, the same shape as the US group except for its ids, names and the "XA"
            // value. It uses the same Layout object as the US category.
            hp.add(new HangingProtocolGroup(
                "1555666344525",
                "Group for desktop XA",
                "Group for desktop XA modality"
            )
                .withDevices(
                HangingProtocolGroup.DeviceType.DESKTOP_1_DISPLAY
            )
                .withGroupConditions(
                    new HangingProtocolGroup.Condition(
                        "00080060",
                        HangingProtocolGroup.LogicOperand.MATCH,
                        "XA"
                    )
                )
                .withCategories(
                    new HangingProtocolGroup.Category(
                        "15556663445250",
                        "Layout 2x2",
                        "Layout 2x2 description"
                    )
                        .withStudyConditions(
                            new HangingProtocolGroup.Condition(
                                "00080060",
                                HangingProtocolGroup.LogicOperand.MATCH,
                                "XA"
                            )
                        )
                        .withLayout(layout)
                )
            );
        }

        /**
         * Protocol group bean. Unlike the annotated settings classes, it and its nested classes
         * declare no equals, so they keep Object's identity equality, and HangingProtocolsSettings
         * compares hp entries by reference. Groups are built with the three-argument constructor
         * followed by with-calls, which append to the collections created in the field
         * declarations.
         */
        public static class HangingProtocolGroup {
            /**
             * Free-form identifier string; nothing in this class checks that ids are unique across
             * groups or categories.
             */
            @NotNull public String id;

            /**
             * Display name, required non-null; the defaults pair each name with a longer
             * description.
             */
            @NotNull public String name;

            /**
             * Defaults to the current time as a java.sql.Timestamp, which is a Date subclass; the
             * three-argument constructor overwrites it. Jackson writes and parses it as a string
             * in this pattern, with milliseconds and an ISO offset, rather than as epoch
             * milliseconds.
             */
            @NotNull
            @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
            public Date creationDateTime = new Timestamp(System.currentTimeMillis());

            /**
             * Required non-null, but any text is accepted, including an empty string.
             */
            @NotNull public String description;

            @NotNull public boolean active = false;

            /**
             * Device types the group is offered on. As an EnumSet it drops duplicates and
             * serializes in DeviceType declaration order.
             */
            @NotNull public EnumSet<HangingProtocolGroup.DeviceType> devices =
                                                    EnumSet.noneOf(HangingProtocolGroup.DeviceType.class);

            /**
             * Conditions that decide whether the group applies to a study. An empty list satisfies
             * the constraint, which rejects only null.
             */
            @NotNull
            public List<HangingProtocolGroup.Condition> groupConditions = new LinkedList<>();

            /**
             * Layout categories offered by the group, kept in insertion order.
             */
            @NotNull public List<HangingProtocolGroup.Category> categories = new LinkedList<>();

            /**
             * No-argument constructor for Jackson. It leaves id, name and description null, the
             * creation time at the moment of construction, and every collection empty until JSON
             * fills them.
             */
            public HangingProtocolGroup() {
                super();
            }

            /**
             * Sets the three strings and replaces the default creation time with the fixed instant
             * from makeCreationDateTime. Every group built this way therefore carries the same
             * creationDateTime, whenever it is created. The collections stay empty until the
             * with-methods run.
             */
            public HangingProtocolGroup(
                    String id,
                    String name,
                    String description
            ) {
                this.id = id;
                this.name = name;
                this.description = description;

                // makeCreationDateTime declares the checked ParseException, so the call has to be
                // caught here. Only on failure does the group keep the construction time instead.
                try {
                    this.creationDateTime = makeCreationDateTime();
                } catch (ParseException e) {
                    // Same value the field initializer would give, taken again at this moment.
                    this.creationDateTime = new Timestamp(System.currentTimeMillis());
                }
            }

            /**
             * Parses a fixed literal with the same pattern used for JSON. It creates a new
             * SimpleDateFormat on each call, so no formatter instance is shared between threads.
             * The XXX pattern letters accept the literal's trailing Z as a zero offset, so the
             * resulting instant does not depend on the JVM's default time zone.
             */
            Date makeCreationDateTime() throws ParseException {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse("2019-04-04T14:14:59.335Z");
            }

            /**
             * Devices a group targets. JSON uses the lowercase strings, two of them with a "disp"
             * suffix, so stored settings must contain these strings rather than the constant
             * names.
             */
            public enum DeviceType {
                @JsonProperty("mobile")         MOBILE,
                @JsonProperty("tablet")         TABLET,
                @JsonProperty("desktop_1_disp") DESKTOP_1_DISPLAY,
                @JsonProperty("desktop_2_disp") DESKTOP_2_DISPLAY
            }

            /**
             * Operands for Condition, written in JSON either as words such as "match" or as
             * symbols such as "=", ">=" and "!=". The enum only names the operands and holds no
             * comparison logic.
             */
            public enum LogicOperand {
                @JsonProperty("match")          MATCH,
                @JsonProperty("not_match")      NOT_MATCH,
                @JsonProperty("begins_with")    BEGINS_WITH,
                @JsonProperty("end_with")       END_WITH,
                @JsonProperty("contain")        CONTAIN,
                @JsonProperty("=")              EQUAL,
                @JsonProperty(">")              GREATER,
                @JsonProperty("<")              LESS,
                @JsonProperty(">=")             GREATER_OR_EQUAL,
                @JsonProperty("<=")             LESS_OR_EQUAL,
                @JsonProperty("!=")             NOT_EQUAL,
            }

            /**
             * Adds to the existing device set instead of replacing it, so repeated calls
             * accumulate and duplicates collapse. A call with no arguments changes nothing.
             * Returns this for chaining.
             */
            public HangingProtocolGroup withDevices(DeviceType... devices) {
                this.devices.addAll(Arrays.asList(devices));
                return this;
            }

            /**
             * Appends conditions in the given order after any already present. Unlike the device
             * set, the list keeps duplicates.
             */
            public HangingProtocolGroup withGroupConditions(Condition... conditions) {
                this.groupConditions.addAll(Arrays.asList(conditions));
                return this;
            }

            /**
             * Appends categories in call order. Passing the same Category object twice puts it in
             * the list twice.
             */
            public HangingProtocolGroup withCategories(Category... categories) {
                this.categories.addAll(Arrays.asList(categories));
                return this;
            }

            /**
             * A single test made of a tag string, an operand and a value string. Both tag and
             * value stay strings even for numeric operands, as in EQUAL "1", so any numeric
             * reading of the value belongs to whatever evaluates the condition.
             */
            public static class Condition {
                // examples: '00080060', '00200011'
                @NotNull public String tag;

                /**
                 * Serialized with the operand's JSON name, so EQUAL appears as "=".
                 */
                @NotNull public LogicOperand logicOperand;

                // examples: 'MR', '1'
                @NotNull public String value;

                public Condition() {
                    super();
                }

                /**
                 * Stores the arguments exactly as given, with no null or format check on the tag.
                 */
                public Condition(
                    String tag,
                    LogicOperand logicOperand,
                    String value
                ) {
                    this.tag = tag;
                    this.logicOperand = logicOperand;
                    this.value = value;
                }
            }

            /**
             * A named layout choice inside a group, made of study-level conditions plus one
             * layout. The constraints require a layout but allow an empty condition list.
             */
            public static class Category {
                /**
                 * Identifier separate from the owning group's id; the defaults give each category
                 * its own digit string.
                 */
                @NotNull public String id;

                @NotNull public String name;

                @NotNull public String description;

                /**
                 * Study-level conditions appended by withStudyConditions; empty by default.
                 */
                @NotNull public List<Condition> studyConditions = new LinkedList<>();

                @NotNull public Layout layout;

                public Category() {
                    super();
                }

                /**
                 * Sets only the identifying strings; the conditions start empty and the layout
                 * null.
                 */
                public Category(String id, String name, String description) {
                    this.id = id;
                    this.name = name;
                    this.description = description;
                }

                /**
                 * Appends to the existing list in argument order and returns this.
                 */
                public Category withStudyConditions(Condition... conditions) {
                    this.studyConditions.addAll(Arrays.asList(conditions));
                    return this;
                }

                /**
                 * Stores the given layout by reference rather than copying it, which is how the US
                 * and XA categories end up sharing one Layout instance. Returns this.
                 */
                public Category withLayout(Layout layout) {
                    this.layout = layout;
                    return this;
                }
            }

            /**
             * A grid of columns by rows, plus the viewports placed in it. Nothing in this class
             * ties viewport coordinates to the grid size or prevents two viewports from naming the
             * same cell.
             */
            public static class Layout {
                @NotNull
                @Min(COLUMN_MIN_SIZE)
                @Max(COLUMN_MAX_SIZE)
                public int columns;

                /**
                 * Row count from 1 to 3, with the same primitive behaviour. Because the
                 * constructor takes columns first, the default Layout(4, 1) means four columns in
                 * one row.
                 */
                @NotNull
                @Min(ROW_MIN_SIZE)
                @Max(ROW_MAX_SIZE)
                public int rows;

                /**
                 * Viewports in insertion order. The defaults list them row by row: (1,1), (2,1),
                 * (1,2), (2,2).
                 */
                @NotNull public List<Viewport> viewports = new LinkedList<>();

                public Layout() {
                    super();
                }

                /**
                 * Takes columns before rows. The arguments are not range-checked here, only when a
                 * validator runs.
                 */
                public Layout(int columns, int rows) {
                    this.columns = columns;
                    this.rows = rows;
                }

                /**
                 * Appends viewports and returns this; calling it again adds more rather than
                 * replacing the existing ones.
                 */
                public Layout withViewports(Viewport... viewports) {
                    this.viewports.addAll(Arrays.asList(viewports));
                    return this;
                }
            }

            /**
             * One grid cell: its 1-based column and row, the condition lists that select images
             * for it, and display options. Its coordinates use the same bounds as Layout, but each
             * field is checked on its own against those fixed limits.
             */
            public static class Viewport {
                /**
                 * Empty by default, and no with-method fills it, so only JSON or direct assignment
                 * populates it.
                 */
                @NotNull
                public List<Condition> priorStudyConditions = new LinkedList<>();

                @NotNull
                @Min(COLUMN_MIN_SIZE)
                @Max(COLUMN_MAX_SIZE)
                public int column;

                /**
                 * 1-based row position, from 1 to 3. Viewport(2, 1) therefore means column 2 of
                 * row 1.
                 */
                @NotNull
                @Min(ROW_MIN_SIZE)
                @Max(ROW_MAX_SIZE)
                public int row;

                /**
                 * Series-level conditions; like priorStudyConditions, only JSON or direct
                 * assignment fills them.
                 */
                @NotNull
                public List<Condition> seriesConditions = new LinkedList<>();

                /**
                 * Instance-level conditions appended by withInstanceConditions. In the defaults
                 * each viewport gets two, one for each of two tags.
                 */
                @NotNull
                public List<Condition> instanceConditions = new LinkedList<>();

                public Windowing windowing;

                /**
                 * Defaults to FIT_TO_SCREEN, serialized as "fit_to_screen".
                 */
                public HangingProtocolGroup.ScaleType scale = HangingProtocolGroup.ScaleType.FIT_TO_SCREEN;
                /**
                 * Both flips default to false, and as primitives they stay false when JSON omits
                 * them.
                 */
                public boolean flipVertically = false;
                public boolean flipHorizontally = false;
                /**
                 * Null unless withAlignment or JSON sets it. Every default viewport sets one.
                 */
                public HangingProtocolGroup.Alignment alignment;
                // can be null
                public Integer rotation = 0;

                public Viewport() {
                    super();
                }

                /**
                 * Takes column before row. All condition lists start empty, scale starts at
                 * FIT_TO_SCREEN and rotation at 0.
                 */
                public Viewport(int column, int row) {
                    this.column = column;
                    this.row = row;
                }

                /**
                 * Appends instance conditions in order, keeping duplicates, and returns this.
                 */
                public Viewport withInstanceConditions(Condition... conditions) {
                    this.instanceConditions.addAll(Arrays.asList(conditions));
                    return this;
                }

                /**
                 * Replaces the alignment and returns this.
                 */
                public Viewport withAlignment(HangingProtocolGroup.Alignment alignment) {
                    this.alignment = alignment;
                    return this;
                }
            }

            /**
             * JSON names use underscores, unlike the hyphenated toolbar names in the viewer
             * section.
             */
            public enum ScaleType {
                @JsonProperty("original")       ORIGINAL,
                @JsonProperty("fit_to_screen")  FIT_TO_SCREEN
            }

            public static class Windowing {
                @NotNull public Double windowCenter;

                @NotNull public Double windowWidth;
            }

            /**
             * Horizontal alignment of an image in its viewport. In the MG defaults, RIGHT is
             * paired with "R" conditions and LEFT with "L", while the CT, US and XA viewports use
             * CENTER.
             */
            public enum Alignment {
                @JsonProperty("right")      RIGHT,
                @JsonProperty("left")       LEFT,
                @JsonProperty("center")     CENTER
            }
        }
    }


    /**
     * Plugin section: the names of enabled plugins, empty by default. Lombok compares arrays
     * element by element, so two instances holding equal names in the same order are equal.
     */
    @EqualsAndHashCode
    public static class PluginsSettings {
        @NotNull
        public String[] enabled = new String[] {};
    }


    /**
     * Report section with a single flag.
     */
    @EqualsAndHashCode
    public static class ReportSettings {
        @NotNull
        public Boolean openInNewWindow = false;
    }


    @EqualsAndHashCode
    public static class ViewerSettings {
        @NotNull
        public LayoutType layoutType = LayoutType.AUTO;

        /**
         * Default 7. Only non-null is enforced; no range constraint applies.
         */
        @NotNull
        public Integer cineModeFPS = 7;

        /**
         * Defaults to FIRST, written as "first".
         */
        @NotNull
        public ImageType autoOpenImageType = ImageType.FIRST;

        @NotNull
        public Boolean autoStartMultiFrame = false;

        /**
         * Boxed flag defaulting to false, with the same null rule.
         */
        @NotNull
        public Boolean preloadStudyImages = false;

        /**
         * Boxed flag defaulting to false, with the same null rule.
         */
        @NotNull
        public Boolean autoScrollSeriesEnabled = false;

        @NotNull
        @Valid
        public ThumbnailsSettings thumbnails = new ThumbnailsSettings();

        @NotNull
        @Valid
        public ViewPortsLayout viewportsLayout = new ViewPortsLayout();

        /**
         * Default toolbar tree, wrapped in an ArrayList so the list can grow or shrink, which
         * Arrays.asList alone cannot. Buttons built without withGroups keep an empty group list.
         * The quick-menu flag is true only on the WINDOWING, PAN and ZOOM buttons, the five
         * windowing groups, and the INVERT, MEASURE_LINE, MEASURE_OVAL and RESET_ALL actions.
         * Lombok equality compares this list in order, so reordering buttons makes otherwise
         * identical settings unequal.
         */
        @NotNull
        @Valid
        public List<ToolbarButton> toolbarButtons = new ArrayList<>(Arrays.asList(
            new ToolbarButton(
                ToolbarButton.ButtonName.SERIES_MENU,
                ToolbarButton.ViewType.MOBILE,
                false
            ),
            new ToolbarButton(
                ToolbarButton.ButtonName.SERIES_PRELOADER,
                ToolbarButton.ViewType.MOBILE,
                false
            ),
            new ToolbarButton(
                ToolbarButton.ButtonName.REPORT,
                ToolbarButton.ViewType.MOBILE,
                false
            ),
            new ToolbarButton(
                ToolbarButton.ButtonName.WINDOWING,
                ToolbarButton.ViewType.ALL,
                true
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.DICOM_WINDOWING,
                        ToolbarButton.ViewType.DESKTOP,
                        true
                    ),
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.VOI_LUT_WINDOWING,
                        ToolbarButton.ViewType.DESKTOP,
                        true
                    ),
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.COLOR_LUT_WINDOWING,
                        ToolbarButton.ViewType.DESKTOP,
                        true
                    ),
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.CUSTOM_WINDOWING,
                        ToolbarButton.ViewType.DESKTOP,
                        true
                    ),
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.OTHER_WINDOWING,
                        ToolbarButton.ViewType.DESKTOP,
                        true,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.INVERT,
                            ToolbarButton.ViewType.DESKTOP,
                            true
                        )
                    )
                ),
            new ToolbarButton(
                ToolbarButton.ButtonName.PAN,
                ToolbarButton.ViewType.ALL,
                true
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.PAN,
                        ToolbarButton.ViewType.ALL,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.ALIGN_LEFT,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.ALIGN_RIGHT,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.ALIGN_CENTER,
                            ToolbarButton.ViewType.ALL,
                            false
                        )
                    )
                ),
            new ToolbarButton(
                ToolbarButton.ButtonName.ZOOM,
                ToolbarButton.ViewType.ALL,
                true
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.ZOOM,
                        ToolbarButton.ViewType.DESKTOP,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.FIT_TO_SCREEN,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.ORIGINAL_RESOLUTION,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        )
                    )
                ),
            new ToolbarButton(
                ToolbarButton.ButtonName.MEASURE,
                ToolbarButton.ViewType.ALL,
                false
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.MEASUREMENTS,
                        ToolbarButton.ViewType.ALL,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_LINE,
                            ToolbarButton.ViewType.ALL,
                            true
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_ANGLE,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_POLYLINE,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_AREA,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_VOLUME,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_VTI,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_OVAL,
                            ToolbarButton.ViewType.DESKTOP,
                            true
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_COBB_ANGLE,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_TIBIAL_PLATEAU_ANGLE,
                            ToolbarButton.ViewType.NONE,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_NORBERG_ANGLE,
                            ToolbarButton.ViewType.NONE,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_VERTEBRAL_HEART_SIZE,
                            ToolbarButton.ViewType.NONE,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_ECG_MVS,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_ECG_QT,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_ECG_HR,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_ECG_QRS,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_TEXT,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_ROI,
                            ToolbarButton.ViewType.ALL,
                            false
                        )
                    ),
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.OTHER_MEASUREMENTS,
                        ToolbarButton.ViewType.ALL,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_CALIBRATION,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_SHOW_ANGLES,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_INTENSITY,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_DELETE_SELECTED,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MEASURE_DELETE_ALL,
                            ToolbarButton.ViewType.ALL,
                            false
                        )
                    ),
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.PRESENTATION_STATES,
                        ToolbarButton.ViewType.DESKTOP,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.SAVE_PRESENTATION_STATE,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        )
                    )
                ),
            new ToolbarButton(
                ToolbarButton.ButtonName.ROTATE,
                ToolbarButton.ViewType.ALL,
                false
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.SIDE_ROTATION,
                        ToolbarButton.ViewType.ALL,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.ROTATE_RIGHT,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.ROTATE_LEFT,
                            ToolbarButton.ViewType.ALL,
                            false
                        )
                    ),
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.FLIPS,
                        ToolbarButton.ViewType.ALL,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.FLIP_HORIZONTAL,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.FLIP_VERTICAL,
                            ToolbarButton.ViewType.ALL,
                            false
                        )
                    ),
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.OTHER_ROTATION,
                        ToolbarButton.ViewType.DESKTOP,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.CLEAR_ROTATE,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        )
                    )
                ),
            new ToolbarButton(
                ToolbarButton.ButtonName.MAGNIFIER,
                ToolbarButton.ViewType.DESKTOP,
                false
            ),
            new ToolbarButton(
                ToolbarButton.ButtonName.SCROLL,
                ToolbarButton.ViewType.ALL,
                false
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.SCROLL,
                        ToolbarButton.ViewType.ALL,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.SCROLL_PREVIOUS_SERIES,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.SCROLL_NEXT_SERIES,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.AUTO_SCROLL_SERIES_ENABLE,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        )
                    )
                ),
            new ToolbarButton(
                ToolbarButton.ButtonName.HANGING_PROTOCOLS,
                ToolbarButton.ViewType.ALL,
                false
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.HANGING_PROTOCOLS,
                        ToolbarButton.ViewType.ALL,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.HANGING_PROTOCOLS_APPLY,
                            ToolbarButton.ViewType.ALL,
                            false
                        )
                    ),
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.APPLIED_HANGING_PROTOCOLS,
                        ToolbarButton.ViewType.ALL,
                        false
                    )
                ),
            new ToolbarButton(
                ToolbarButton.ButtonName.LINK,
                ToolbarButton.ViewType.DESKTOP,
                false
            ),
            new ToolbarButton(
                ToolbarButton.ButtonName.REFERENCE_LINE,
                ToolbarButton.ViewType.ALL,
                false
            ),
            new ToolbarButton(
                ToolbarButton.ButtonName.FUSION,
                ToolbarButton.ViewType.ALL,
                false
            ),
            new ToolbarButton(
                ToolbarButton.ButtonName.CINE_MODE,
                ToolbarButton.ViewType.ALL,
                false
            ),
            new ToolbarButton(
                ToolbarButton.ButtonName.CHANNELS,
                ToolbarButton.ViewType.ALL,
                false
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.CHANNELS,
                        ToolbarButton.ViewType.ALL,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.CHANNELS_DEFAULT,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.CHANNELS_RED,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.CHANNELS_GREEN,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.CHANNELS_BLUE,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.CHANNELS_RED_GREEN,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.CHANNELS_RED_BLUE,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.CHANNELS_GREEN_BLUE,
                            ToolbarButton.ViewType.ALL,
                            false
                        )
                    )
                ),
            new ToolbarButton(
                ToolbarButton.ButtonName.LAYOUT,
                ToolbarButton.ViewType.ALL,
                false
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.LAYOUT,
                        ToolbarButton.ViewType.ALL,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.LAYOUT_1_X_1,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.LAYOUT_1_X_2,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.LAYOUT_1_X_3,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.LAYOUT_2_X_1,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.LAYOUT_2_X_2,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.LAYOUT_2_X_3,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.LAYOUT_2_X_4,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.LAYOUT_2_X_6,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.LAYOUT_3_X_3,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        )
                    )
                ),
            new ToolbarButton(
                ToolbarButton.ButtonName.THUMBNAIL,
                ToolbarButton.ViewType.DESKTOP,
                false
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.THUMBNAIL,
                        ToolbarButton.ViewType.DESKTOP,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.THUMBNAIL_LEFT,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.THUMBNAIL_TOP,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.THUMBNAIL_BOTTOM,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.THUMBNAIL_RIGHT,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.THUMBNAIL_QUICK_MENU,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        )
                    )
                ),
            new ToolbarButton(
                ToolbarButton.ButtonName.FORWARD_FROM_VIEWER,
                ToolbarButton.ViewType.DESKTOP,
                false
            ),
            new ToolbarButton(
                ToolbarButton.ButtonName.EXPORT_FROM_VIEWER,
                ToolbarButton.ViewType.DESKTOP,
                false
            ),
            new ToolbarButton(
                ToolbarButton.ButtonName.PRINT,
                ToolbarButton.ViewType.DESKTOP,
                false
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.PRINT,
                        ToolbarButton.ViewType.DESKTOP,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.PRINT_VIEWPORT,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.PRINT_OPEN_VIEWPORTS,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        )
                    )
                ),
            new ToolbarButton(
                ToolbarButton.ButtonName.FULL_SCREEN,
                ToolbarButton.ViewType.DESKTOP,
                false
            ),
            new ToolbarButton(
                ToolbarButton.ButtonName.RESET,
                ToolbarButton.ViewType.ALL,
                false
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.RESET,
                        ToolbarButton.ViewType.ALL,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.RESET_SELECTED,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.RESET_ALL,
                            ToolbarButton.ViewType.DESKTOP,
                            true
                        )
                    )
                ),
            new ToolbarButton(
                ToolbarButton.ButtonName.MPR,
                ToolbarButton.ViewType.ALL,
                false
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.MPR,
                        ToolbarButton.ViewType.ALL,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MPR_MULTIPLANAR,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MPR_AXIAL,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MPR_CORONAL,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MPR_SAGITTAL,
                            ToolbarButton.ViewType.ALL,
                            false
                        )
                    ),
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.OBLIQUE,
                        ToolbarButton.ViewType.ALL,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MPR_OBLIQUE,
                            ToolbarButton.ViewType.ALL,
                            false
                        )
                    )
                ),
            new ToolbarButton(
                ToolbarButton.ButtonName.DICOM_TAG_LIST,
                ToolbarButton.ViewType.DESKTOP,
                false
            ),
            new ToolbarButton(
                ToolbarButton.ButtonName.THEME,
                ToolbarButton.ViewType.ALL,
                false
            ),
            new ToolbarButton(
                ToolbarButton.ButtonName.KEY_OBJECT_SELECTION,
                ToolbarButton.ViewType.ALL,
                false
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.KEY_OBJECTS_CREATE,
                        ToolbarButton.ViewType.ALL,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.KEY_OBJECT_MARK,
                            ToolbarButton.ViewType.ALL,
                            false
                        )
                    ),
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.SAVED_KEY_OBJECTS_CREATE,
                        ToolbarButton.ViewType.ALL,
                        false
                    ),
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.NOT_SAVED_KEY_OBJECTS_CREATE,
                        ToolbarButton.ViewType.ALL,
                        false
                    ),
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.KEY_OBJECTS_MANAGER,
                        ToolbarButton.ViewType.ALL,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.KEY_OBJECT_SAVE,
                            ToolbarButton.ViewType.ALL,
                            false
                        )
                    )
                ),
            new ToolbarButton(
                ToolbarButton.ButtonName.SHARE_TO_DL,
                ToolbarButton.ViewType.DESKTOP,
                false
            ),
            new ToolbarButton(
                ToolbarButton.ButtonName.MULTI_IMAGE,
                ToolbarButton.ViewType.DESKTOP,
                false
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.MULTI_IMAGE,
                        ToolbarButton.ViewType.DESKTOP,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MULTI_IMAGE_1_X_1,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MULTI_IMAGE_1_X_2,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MULTI_IMAGE_2_X_1,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MULTI_IMAGE_2_X_2,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MULTI_IMAGE_2_X_3,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.MULTI_IMAGE_3_X_3,
                            ToolbarButton.ViewType.DESKTOP,
                            false
                        )
                    )
                ),
            new ToolbarButton(
                ToolbarButton.ButtonName.PLUGINS,
                ToolbarButton.ViewType.NONE,
                false
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.PLUGINS,
                        ToolbarButton.ViewType.DESKTOP,
                        false
                    )
                ),
            new ToolbarButton(
                ToolbarButton.ButtonName.CROSSHAIR,
                ToolbarButton.ViewType.ALL,
                false
            ),
            new ToolbarButton(
                ToolbarButton.ButtonName.SYSTEM_FUNCTIONS,
                ToolbarButton.ViewType.ALL,
                false
            )
                .withGroups(
                    new ToolbarButton.Group(
                        ToolbarButton.Group.ToolbarButtonGroupName.SYSTEM_FUNCTIONS,
                        ToolbarButton.ViewType.ALL,
                        false,
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.ABOUT,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.LICENSE_AGREEMENT,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.HELP,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.SHORTCUTS,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.SETTINGS,
                            ToolbarButton.ViewType.ALL,
                            false
                        ),
                        new ToolbarButton.Group.Action(
                            ToolbarButton.ButtonName.CLOSE,
                            ToolbarButton.ViewType.ALL,
                            false
                        )
                    )
                )
        ));

        /**
         * Text shown at viewport edges, with default entries for the right and left sides; see
         * ViewportsLabel.
         */
        @NotNull
        @Valid
        public ViewportsLabel viewportsLabel = new ViewportsLabel();

        /**
         * Window presets, all for CT. Each Window call passes width before center, so "CT Lung"
         * gets width 1500 and center -500. The list is wrapped in an ArrayList so presets can be
         * added or removed.
         */
        @NotNull
        @Valid
        public List<Window> windowing = new ArrayList<>(Arrays.asList(
            new Window("CT Abdomen", 350, 50, Modality.CT),
            new Window("CT Bone", 2500, 500, Modality.CT),
            new Window("CT Cerebrum", 120, 40, Modality.CT),
            new Window("CT Liver", 150, 50, Modality.CT),
            new Window("CT Lung", 1500, -500, Modality.CT),
            new Window("CT Mediastinum", 300, 50, Modality.CT),
            new Window("CT Pelvis", 400, 40, Modality.CT),
            new Window("CT Posterior Fossa", 250, 80, Modality.CT)
        ));


        /**
         * A named window preset with exact decimal width and center and the modalities it applies
         * to. Lombok equality uses BigDecimal.equals, which also compares scale. A value read from
         * JSON as 350.0 is therefore not equal to the default 350.
         */
        @EqualsAndHashCode
        public static class Window {
            @NotEmpty
            public String label;

            /**
             * Width and center are boxed BigDecimals, so each must be present and non-null; no
             * range or sign rule applies, and the Lung preset has a negative center.
             */
            @NotNull
            public BigDecimal windowWidth;

            @NotNull
            public BigDecimal windowCenter;

            /**
             * Empty for the no-argument constructor, where only JSON fills it. The four-argument
             * constructor replaces it with a one-element set.
             */
            @NotNull
            public EnumSet<Modality> modalities = EnumSet.noneOf(Modality.class);

            /**
             * Used by Jackson; it leaves the label and both numbers null until the JSON supplies
             * them.
             */
            public Window() {
                super();
            }

            /**
             * Arguments come in the order label, width, center, modality. BigDecimal.valueOf on
             * the widened int gives an exact integer with scale 0, so -500 stays -500 with no
             * fractional digits. Only one modality can be passed; more must be added to the set
             * afterwards.
             */
            public Window(String label, int windowWidth, int windowCenter, Modality modality) {
                this.label = label;
                this.windowWidth = BigDecimal.valueOf(windowWidth);
                this.windowCenter = BigDecimal.valueOf(windowCenter);
                this.modalities = EnumSet.of(modality);
            }
        }


        @EqualsAndHashCode
        public static class ViewportsLabel {
            /**
             * Four default entries; the last one combines two references separated by a space.
             */
            @NotNull
            @Size(max = 10)
            public List<String> right = new ArrayList<>(Arrays.asList(
                    "(0010,0010)",
                    "(0010,0020)",
                    "(0008,103E)",
                    "(0008,0020) (0008,0030)"
            ));

            /**
             * Two default entries; the second joins two references with " x ".
             */
            @NotNull
            @Size(max = 10)
            public List<String> left = new ArrayList<>(Arrays.asList(
                    "(0020,0010)",
                    "(0028,0011) x (0028,0010)"
            ));
        }


        /**
         * Toolbar entry made of a button name, the view type it appears in, a quick-menu flag and
         * optional groups of sub-actions. Lombok equality compares all four fields, including the
         * group lists element by element in order.
         */
        @EqualsAndHashCode
        public static class ToolbarButton {
            /**
             * Serialized with the ButtonName JSON string, for example "measure-line".
             */
            @NotNull
            public ToolbarButton.ButtonName uniqueName;

            /**
             * View type for this button alone; its groups and actions carry their own view types.
             */
            @NotNull
            public ToolbarButton.ViewType supportedViewType;

            @NotNull
            public Boolean includeInQuickMenu = false;

            @Valid public List<ToolbarButton.Group> groups = new ArrayList<>();


            /**
             * Used by Jackson; the name and view type stay null until the JSON sets them.
             */
            public ToolbarButton() {
                super();
            }

            /**
             * Sets the three scalar fields and leaves groups as an empty list, to be filled by
             * withGroups.
             */
            public ToolbarButton(
                ToolbarButton.ButtonName uniqueName,
                ToolbarButton.ViewType supportedViewType,
                Boolean includeInQuickMenu
            ) {
                this.uniqueName = uniqueName;
                this.supportedViewType = supportedViewType;
                this.includeInQuickMenu = includeInQuickMenu;
            }

            /**
             * Replaces any existing groups with a new list of the arguments, unlike the
             * hanging-protocol with-methods, which append. Calling it twice keeps only the second
             * call's groups.
             */
            public ToolbarButton withGroups(ToolbarButton.Group... groups) {
                this.groups = new ArrayList<>(Arrays.asList(groups));
                return this;
            }


            /**
             * Named cluster of actions under a toolbar button, with its own view type and
             * quick-menu flag. A group may hold no actions, as APPLIED_HANGING_PROTOCOLS, PLUGINS
             * and the saved and not-saved key-object groups do by default.
             */
            @EqualsAndHashCode
            public static class Group {
                /**
                 * Drawn from ToolbarButtonGroupName, a separate enum from ButtonName even where
                 * the JSON strings coincide.
                 */
                @NotNull
                public ToolbarButton.Group.ToolbarButtonGroupName uniqueName;

                @NotNull
                public ToolbarButton.ViewType supportedViewType;

                /**
                 * False by default; the constructors overwrite it with the given value.
                 */
                @NotNull
                public Boolean includeInQuickMenu = false;

                @Valid public List<ToolbarButton.Group.Action> actions = new ArrayList<>();


                /**
                 * Used by Jackson, with null name and view type and an empty action list.
                 */
                public Group() {
                    super();
                }

                /**
                 * Builds a group with no actions.
                 */
                public Group(
                    ToolbarButtonGroupName uniqueName,
                    ToolbarButton.ViewType supportedViewType,
                    Boolean includeInQuickMenu
                ) {
                    this.uniqueName = uniqueName;
                    this.supportedViewType = supportedViewType;
                    this.includeInQuickMenu = includeInQuickMenu;
                }

                /**
                 * Varargs form. Passing no actions gives the same result as the three-argument
                 * constructor.
                 */
                public Group(
                    ToolbarButtonGroupName uniqueName,
                    ToolbarButton.ViewType supportedViewType,
                    Boolean includeInQuickMenu,
                    ToolbarButton.Group.Action... actions
                ) {
                    // Delegates the three common fields first, then replaces the empty action
                    // list.
                    this(uniqueName, supportedViewType, includeInQuickMenu);
                    // Copies the varargs into a resizable ArrayList, so later code can add
                    // actions.
                    this.actions = new ArrayList<>(Arrays.asList(actions));
                }


                /**
                 * Leaf of the toolbar tree: a button name, a view type and a quick-menu flag. It
                 * reuses ButtonName, so actions and top-level buttons share one set of names.
                 */
                @EqualsAndHashCode
                public static class Action {
                    @NotNull
                    public ToolbarButton.ButtonName uniqueName;

                    @NotNull
                    public ToolbarButton.ViewType supportedViewType;

                    /**
                     * False for the no-argument constructor; the three-argument constructor
                     * overwrites it.
                     */
                    @NotNull
                    public Boolean includeInQuickMenu = false;


                    /**
                     * Used by Jackson; the name and view type stay null until set.
                     */
                    public Action() {
                        super();
                    }

                    /**
                     * Stores the three arguments exactly as given.
                     */
                    public Action(
                        ToolbarButton.ButtonName uniqueName,
                        ToolbarButton.ViewType supportedViewType,
                        Boolean includeInQuickMenu
                    ) {
                        this.uniqueName = uniqueName;
                        this.supportedViewType = supportedViewType;
                        this.includeInQuickMenu = includeInQuickMenu;
                    }
                }

                /**
                 * Group names, each with a hyphenated JSON string. Jackson rejects unknown enum
                 * strings by default, so renaming a string makes stored settings that use the old
                 * one fail to load.
                 */
                public enum ToolbarButtonGroupName {
                    @JsonProperty("dicom-windowing")            DICOM_WINDOWING,
                    @JsonProperty("dicom-auto-windowing")       DICOM_AUTO_WINDOWING,
                    @JsonProperty("voi-lut-windowing")          VOI_LUT_WINDOWING,
                    @JsonProperty("color-lut-windowing")        COLOR_LUT_WINDOWING,
                    @JsonProperty("custom-windowing")           CUSTOM_WINDOWING,
                    @JsonProperty("other-windowing")            OTHER_WINDOWING,
                    @JsonProperty("measurements")               MEASUREMENTS,
                    @JsonProperty("other-measurements")         OTHER_MEASUREMENTS,
                    @JsonProperty("presentation-states")        PRESENTATION_STATES,
                    @JsonProperty("side-rotation")              SIDE_ROTATION,
                    @JsonProperty("flips")                      FLIPS,
                    @JsonProperty("other-rotation")             OTHER_ROTATION,
                    @JsonProperty("key-objects-create")         KEY_OBJECTS_CREATE,
                    @JsonProperty("saved-key-objects-create")   SAVED_KEY_OBJECTS_CREATE,
                    @JsonProperty("not-saved-key-objects-create")NOT_SAVED_KEY_OBJECTS_CREATE,
                    @JsonProperty("key-objects-manager")        KEY_OBJECTS_MANAGER,
                    @JsonProperty("hanging-protocols")          HANGING_PROTOCOLS,
                    @JsonProperty("applied-hanging-protocols")  APPLIED_HANGING_PROTOCOLS,
                    @JsonProperty("zoom")                       ZOOM,
                    @JsonProperty("pan")                        PAN,
                    @JsonProperty("channels")                   CHANNELS,
                    @JsonProperty("layout")                     LAYOUT,
                    @JsonProperty("thumbnail")                  THUMBNAIL,
                    @JsonProperty("print")                      PRINT,
                    @JsonProperty("scroll")                     SCROLL,
                    @JsonProperty("reset")                      RESET,
                    @JsonProperty("mpr")                        MPR,
                    @JsonProperty("oblique")                    OBLIQUE,
                    @JsonProperty("multi-image")                MULTI_IMAGE,
                    @JsonProperty("plugins")                    PLUGINS,
                    @JsonProperty("system-functions")           SYSTEM_FUNCTIONS
                }
            }

            /**
             * Where a button, group or action is offered: none, all, mobile or desktop. Children
             * keep their view types independently of their parent's; for example, the PLUGINS
             * button is NONE while its group is DESKTOP.
             */
            public enum ViewType {
                @JsonProperty("none")       NONE,
                @JsonProperty("all")        ALL,
                @JsonProperty("mobile")     MOBILE,
                @JsonProperty("desktop")    DESKTOP
            }

            /**
             * Names for both top-level buttons and group actions, each mapped to a hyphenated JSON
             * string. Some strings, such as "zoom" and "layout", also appear in
             * ToolbarButtonGroupName, but the two enums are separate types.
             */
            public enum ButtonName {
                @JsonProperty("windowing")                      WINDOWING,
                @JsonProperty("invert")                         INVERT,
                @JsonProperty("zoom")                           ZOOM,
                @JsonProperty("fit-to-screen")                  FIT_TO_SCREEN,
                @JsonProperty("original-resolution")            ORIGINAL_RESOLUTION,
                @JsonProperty("measure")                        MEASURE,
                @JsonProperty("measure-line")                   MEASURE_LINE,
                @JsonProperty("measure-show-angles")            MEASURE_SHOW_ANGLES,
                @JsonProperty("measure-angle")                  MEASURE_ANGLE,
                @JsonProperty("measure-polyline")               MEASURE_POLYLINE,
                @JsonProperty("measure-area")                   MEASURE_AREA,
                @JsonProperty("measure-volume")                 MEASURE_VOLUME,
                @JsonProperty("measure-vti")                    MEASURE_VTI,
                @JsonProperty("measure-oval")                   MEASURE_OVAL,
                @JsonProperty("measure-cobb-angle")             MEASURE_COBB_ANGLE,
                @JsonProperty("measure-tibial-plateau-angle")   MEASURE_TIBIAL_PLATEAU_ANGLE,
                @JsonProperty("measure-norberg-angle")          MEASURE_NORBERG_ANGLE,
                @JsonProperty("measure-vertebral-heart-size")   MEASURE_VERTEBRAL_HEART_SIZE,
                @JsonProperty("measure-ecg-mvs")                MEASURE_ECG_MVS,
                @JsonProperty("measure-ecg-qt")                 MEASURE_ECG_QT,
                @JsonProperty("measure-ecg-hr")                 MEASURE_ECG_HR,
                @JsonProperty("measure-ecg-qrs")                MEASURE_ECG_QRS,
                @JsonProperty("measure-text")                   MEASURE_TEXT,
                @JsonProperty("measure-roi")                    MEASURE_ROI,
                @JsonProperty("measure-calibration")            MEASURE_CALIBRATION,
                @JsonProperty("measure-intensity")              MEASURE_INTENSITY,
                @JsonProperty("measure-delete-selected")        MEASURE_DELETE_SELECTED,
                @JsonProperty("measure-delete-all")             MEASURE_DELETE_ALL,
                @JsonProperty("save-presentation-state")        SAVE_PRESENTATION_STATE,
                @JsonProperty("rotate")                         ROTATE,
                @JsonProperty("rotate-right")                   ROTATE_RIGHT,
                @JsonProperty("rotate-left")                    ROTATE_LEFT,
                @JsonProperty("flip-horizontal")                FLIP_HORIZONTAL,
                @JsonProperty("flip-vertical")                  FLIP_VERTICAL,
                @JsonProperty("clear-rotate")                   CLEAR_ROTATE,
                @JsonProperty("multi-image")                    MULTI_IMAGE,
                @JsonProperty("multi-image-1x1")                MULTI_IMAGE_1_X_1,
                @JsonProperty("multi-image-1x2")                MULTI_IMAGE_1_X_2,
                @JsonProperty("multi-image-2x1")                MULTI_IMAGE_2_X_1,
                @JsonProperty("multi-image-2x2")                MULTI_IMAGE_2_X_2,
                @JsonProperty("multi-image-2x3")                MULTI_IMAGE_2_X_3,
                @JsonProperty("multi-image-3x3")                MULTI_IMAGE_3_X_3,
                @JsonProperty("layout")                         LAYOUT,
                @JsonProperty("layout-1x1")                     LAYOUT_1_X_1,
                @JsonProperty("layout-1x2")                     LAYOUT_1_X_2,
                @JsonProperty("layout-1x3")                     LAYOUT_1_X_3,
                @JsonProperty("layout-2x1")                     LAYOUT_2_X_1,
                @JsonProperty("layout-2x2")                     LAYOUT_2_X_2,
                @JsonProperty("layout-2x3")                     LAYOUT_2_X_3,
                @JsonProperty("layout-2x4")                     LAYOUT_2_X_4,
                @JsonProperty("layout-2x6")                     LAYOUT_2_X_6,
                @JsonProperty("layout-3x3")                     LAYOUT_3_X_3,
                @JsonProperty("thumbnail")                      THUMBNAIL,
                @JsonProperty("thumbnail-left")                 THUMBNAIL_LEFT,
                @JsonProperty("thumbnail-top")                  THUMBNAIL_TOP,
                @JsonProperty("thumbnail-bottom")               THUMBNAIL_BOTTOM,
                @JsonProperty("thumbnail-right")                THUMBNAIL_RIGHT,
                @JsonProperty("thumbnail-quick-menu")           THUMBNAIL_QUICK_MENU,
                @JsonProperty("reset")                          RESET,
                @JsonProperty("reset-selected")                 RESET_SELECTED,
                @JsonProperty("reset-all")                      RESET_ALL,
                @JsonProperty("mpr")                            MPR,
                @JsonProperty("mpr-multiplanar")                MPR_MULTIPLANAR,
                @JsonProperty("mpr-oblique")                    MPR_OBLIQUE,
                @JsonProperty("mpr-axial")                      MPR_AXIAL,
                @JsonProperty("mpr-coronal")                    MPR_CORONAL,
                @JsonProperty("mpr-sagittal")                   MPR_SAGITTAL,
                @JsonProperty("key-object-selection")           KEY_OBJECT_SELECTION,
                @JsonProperty("key-object-mark")                KEY_OBJECT_MARK,
                @JsonProperty("key-object-save")                KEY_OBJECT_SAVE,
                @JsonProperty("channels")                       CHANNELS,
                @JsonProperty("channels-default")               CHANNELS_DEFAULT,
                @JsonProperty("channels-red")                   CHANNELS_RED,
                @JsonProperty("channels-green")                 CHANNELS_GREEN,
                @JsonProperty("channels-blue")                  CHANNELS_BLUE,
                @JsonProperty("channels-red-green")             CHANNELS_RED_GREEN,
                @JsonProperty("channels-red-blue")              CHANNELS_RED_BLUE,
                @JsonProperty("channels-green-blue")            CHANNELS_GREEN_BLUE,
                @JsonProperty("system-functions")               SYSTEM_FUNCTIONS,
                @JsonProperty("about")                          ABOUT,
                @JsonProperty("license-agreement")              LICENSE_AGREEMENT,
                @JsonProperty("help")                           HELP,
                @JsonProperty("shortcuts")                      SHORTCUTS,
                @JsonProperty("settings")                       SETTINGS,
                @JsonProperty("close")                          CLOSE,
                @JsonProperty("print")                          PRINT,
                @JsonProperty("print-viewport")                 PRINT_VIEWPORT,
                @JsonProperty("print-open-viewports")           PRINT_OPEN_VIEWPORTS,
                @JsonProperty("pan")                            PAN,
                @JsonProperty("align-left")                     ALIGN_LEFT,
                @JsonProperty("align-right")                    ALIGN_RIGHT,
                @JsonProperty("align-center")                   ALIGN_CENTER,
                @JsonProperty("magnifier")                      MAGNIFIER,
                @JsonProperty("scroll")                         SCROLL,
                @JsonProperty("scroll-previous-series")         SCROLL_PREVIOUS_SERIES,
                @JsonProperty("scroll-next-series")             SCROLL_NEXT_SERIES,
                @JsonProperty("auto-scroll-series-enable")      AUTO_SCROLL_SERIES_ENABLE,
                @JsonProperty("hanging-protocols")              HANGING_PROTOCOLS,
                @JsonProperty("hanging-protocols-apply")        HANGING_PROTOCOLS_APPLY,
                @JsonProperty("link")                           LINK,
                @JsonProperty("cine-mode")                      CINE_MODE,
                @JsonProperty("plugins")                        PLUGINS,
                @JsonProperty("full-screen")                    FULL_SCREEN,
                @JsonProperty("theme")                          THEME,
                @JsonProperty("crosshair")                      CROSSHAIR,
                @JsonProperty("reference-line")                 REFERENCE_LINE,
                @JsonProperty("series-menu")                    SERIES_MENU,
                @JsonProperty("series-preloader")               SERIES_PRELOADER,
                @JsonProperty("report")                         REPORT,
                @JsonProperty("forward-from-viewer")            FORWARD_FROM_VIEWER,
                @JsonProperty("export-from-viewer")             EXPORT_FROM_VIEWER,
                @JsonProperty("dicom-tag-list")                 DICOM_TAG_LIST,
                @JsonProperty("share-to-dl")                    SHARE_TO_DL,
                @JsonProperty("fusion")                         FUSION
            }
        }


        /**
         * Default viewer grid size. Its bounds of 1 to 6 columns and 1 to 3 rows match the ROW and
         * COLUMN constants, but are written out as literals, so changing one set does not change
         * the other.
         */
        @EqualsAndHashCode
        public static class ViewPortsLayout {
            /**
             * Defaults to two columns.
             */
            @NotNull
            @Min(1)
            @Max(6)
            public Integer columns = 2;

            /**
             * Defaults to one row.
             */
            @NotNull
            @Min(1)
            @Max(3)
            public Integer rows = 1;
        }


        /**
         * Thumbnail position, click type and size for the viewer.
         */
        @EqualsAndHashCode
        public static class ThumbnailsSettings {
            public static final int MIN_SIZE = 50;
            public static final int MAX_SIZE = 150;

            @NotNull
            public Position position = Position.LEFT;

            @NotNull
            public ClickType clickType = ClickType.SINGLE;

            /**
             * Defaults to the minimum, 50; values outside 50 to 150 fail validation, for example
             * 40 or 200.
             */
            @NotNull
            @Min(MIN_SIZE)
            @Max(MAX_SIZE)
            public Integer size = MIN_SIZE;

            /**
             * Position names; QUICKMENU is written as "quick-menu", with a hyphen the constant
             * name lacks.
             */
            public enum Position {
                @JsonProperty("left")        LEFT,
                @JsonProperty("right")       RIGHT,
                @JsonProperty("top")         TOP,
                @JsonProperty("bottom")      BOTTOM,
                @JsonProperty("quick-menu")  QUICKMENU
            }

            /**
             * Click type for thumbnails, written as "double" or "single"; the default is SINGLE.
             */
            public enum ClickType {
                @JsonProperty("double")      DOUBLE,
                @JsonProperty("single")      SINGLE
            }
        }

        public enum LayoutType {
            AUTO,
            MOBILE
        }

        /**
         * Values for autoOpenImageType, written in lowercase.
         */
        public enum ImageType {
            @JsonProperty("none")   NONE,
            @JsonProperty("first")  FIRST,
            @JsonProperty("always") ALWAYS
        }
    }


    /**
     * Search section holding a default date range, a modality set and a page size.
     */
    @EqualsAndHashCode
    public static class SearchSettings {
        /**
         * Date-range choices. The JSON strings put the count before a unit letter, such as "3d",
         * while the constant names put the unit first, such as D_3; "any" means no range.
         */
        public enum DateRange {
            @JsonProperty("1d") D_1,
            @JsonProperty("3d") D_3,
            @JsonProperty("1w") W_1,
            @JsonProperty("1m") M_1,
            @JsonProperty("1y") Y_1,
            @JsonProperty("any") ANY
        }

        /**
         * Defaults to D_3, written as "3d".
         */
        @NotNull
        @Valid
        public DateRange dateRangeSelection = DateRange.D_3;

        /**
         * Default set of four modalities. EnumSet ignores the order of the arguments, so the set
         * serializes as CR, CT, DX, MR, following Modality's declaration order.
         */
        @NotNull
        public EnumSet<Modality> modalities = EnumSet.of(
            Modality.CT,
            Modality.CR,
            Modality.DX,
            Modality.MR
        );

        /**
         * Page size defaulting to 20. Only non-null is enforced; no range is checked here.
         */
        @NotNull
        public Integer studiesRecordsPerPage = 20;
    }


    /**
     * General section with a logout time and a date format string.
     */
    @EqualsAndHashCode
    public static class GeneralSettings {
        /**
         * Default 60. The unit is not stated in this class, and no range is enforced.
         */
        @NotNull
        public Long logoutTime = 60L;

        /**
         * Pattern string stored as given; nothing here checks that it is a valid date pattern.
         */
        @NotNull
        public String dateFormat = "yyyy-MM-dd";
    }

    @NotNull
    @Valid
    public GeneralSettings general = new GeneralSettings();

    /**
     * Search defaults: a three-day range, four modalities and 20 records per page.
     */
    @NotNull
    @Valid
    public SearchSettings search = new SearchSettings();

    /**
     * Builds the full default toolbar tree, window presets and labels each time a root is
     * constructed.
     */
    @NotNull
    @Valid
    public ViewerSettings viewer = new ViewerSettings();

    /**
     * Report defaults, with the new-window flag off.
     */
    @NotNull
    @Valid
    public ReportSettings report = new ReportSettings();

    /**
     * Plugin defaults, with an empty list of enabled names.
     */
    @NotNull
    @Valid
    public PluginsSettings plugins = new PluginsSettings();

    /**
     * Constructing the root runs the HangingProtocolsSettings constructor, so each new instance
     * builds its own four default groups. Within one instance the US and XA categories share a
     * layout, but separate roots never share group objects.
     */
    @NotNull
    @Valid
    public HangingProtocolsSettings hangingProtocols = new HangingProtocolsSettings();
}
