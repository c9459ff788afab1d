/*
 * Maps the JSON reply to a create-order purchase call onto Java objects through Jackson, with
 * nested types for the reservation, discounts, show, tickets and order-level extras. Several
 * numeric values arrive as strings, and JsonProperty-annotated setters convert them to float as
 * Jackson reads them, so the getters return parsed numbers. ResInfo turns its timeout in seconds
 * into an absolute expiry moment at parse time, using the outer MILLISECONDS constant. The list
 * getters unwrap one wrapper object ("Discount", "Tix", "Extra"), so callers get the inner
 * ArrayList directly. OrderDiscount also holds a mutable counter, starting at zero, that callers
 * raise and clear.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.models.TicketInfo;

/**
 * BaseResponse holds the common response fields, and this type adds the order-specific blocks from
 * the reply.
 */
public class PurchaseCreateOrderResponse extends BaseResponse {

    private static final long serialVersionUID = -4198454296147633570L;
    @JsonProperty("Discounts")
    private OrderDiscounts discounts;
    @JsonProperty("Extras")
    private Extras extras;
    @JsonProperty("ResInfo")
    private ResInfo resInfo;
    @JsonProperty("Show")
    private OrderShow show;
    @JsonProperty("Tickets")
    private Tickets tickets;
    @JsonProperty("Location")
    private String Location;
    @JsonProperty("FBLikes")
    private int FBLikes;
    /**
     * Factor for converting seconds to milliseconds; the static nested ResInfo reads it directly
     * for both its expiry stamp and getReservationTimeout.
     */
    private static final int MILLISECONDS = 1000;
    @JsonProperty("MaxStartTime")
    private String MaxStartTime;
    @JsonProperty("MinStartTime")
    private String MinStartTime;


    public ResInfo getResInfo() {
        return resInfo;
    }

    /**
     * Returns null instead of throwing when the reply had no Discounts block, so callers must
     * handle null as well as whatever list the wrapper holds.
     */
    public ArrayList<OrderDiscounts.OrderDiscount> getDiscounts() {
        if(discounts!=null) {
            return discounts.getOrderDiscountList();
        }else{
            return null;
        }
    }

    public OrderShow getShow() {
        return show;
    }

    /**
     * Reaches into the Extras wrapper with no null check, so the reply must have contained an
     * Extras block or the call throws NullPointerException.
     */
    public ArrayList<Extras.Extra> getExtras() {
        return extras.getExtraArrayList();
    }

    /**
     * Has the same precondition as getExtras: a reply without a Tickets block makes this call
     * throw NullPointerException.
     */
    public ArrayList<Tickets.Ticket> getTickets() {
        return tickets.getTicketsArrayList();
    }

    public int getFBLikes() {
        return FBLikes;
    }

    public String getLocation() {
        return Location;
    }

    public String getMaxStartTime() {
        return MaxStartTime;
    }

    public String getMinStartTime() {
        return MinStartTime;
    }

    /**
     * Holds the reservation details; timeStamp and ReservationTimeout are not bound one by one but
     * filled together by setTimeStamp when Jackson meets the ReservationTimeout key.
     */
    public static class ResInfo {
        /**
         * Absolute expiry time in epoch milliseconds; it stays 0 if the reply carried no
         * ReservationTimeout.
         */
        private long timeStamp;
        private int ReservationTimeout;
        @JsonProperty("PaymentOrderTemplateID")
        private String PaymentOrderTemplateID;

        @JsonProperty("ReservationTemplateID")
        private String ReservationTemplateID;


        @JsonProperty("ReservationID")
        private String ReservationID;

        @JsonProperty("ReservationPurpose")
        private String ReservationPurpose;

        @JsonProperty("ReservationPrice")
        private float ReservationPrice;

        /**
         * Takes the price as text and stores the float that Utils.parseFlaot returns for it.
         */
        public void setReservationPrice(String reservationPrice) {
            this.ReservationPrice = Utils.parseFlaot(reservationPrice);
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        // Timeout arrives in seconds; the expiry moment is kept as an absolute time in milliseconds
        @JsonProperty("ReservationTimeout")
        public void setTimeStamp(Integer reservationTimeout) {
            // The Integer is unboxed here, so a null timeout throws NullPointerException; for
            // example, a timeout of 900 gives timeStamp = now + 900000.
            this.timeStamp = reservationTimeout * MILLISECONDS + System.currentTimeMillis();
            // The raw seconds are kept alongside the deadline so that getReservationTimeout can
            // report the length of the reservation separately from its end moment.
            this.ReservationTimeout = reservationTimeout;
        }

        public String getReservationTemplateID() {
            return ReservationTemplateID;
        }

        public String getPaymentOrderTemplateID() {
            return PaymentOrderTemplateID;
        }

        /**
         * Returns the length of the reservation in milliseconds, so 900 seconds gives 900000,
         * while getTimeStamp returns the deadline itself.
         */
        public long getReservationTimeout() {
            return ReservationTimeout * MILLISECONDS;
        }

        public String getReservationID() {
            return ReservationID;
        }

        public float getReservationPrice() {
            return ReservationPrice;
        }
    }

    /**
     * Wrapper matching the "Discount" array inside the Discounts block.
     */
    public static class OrderDiscounts {
        @JsonProperty("Discount")
        private ArrayList<OrderDiscount> orderDiscountList;

        public ArrayList<OrderDiscount> getOrderDiscountList() {
            return orderDiscountList;
        }

        public static class OrderDiscount {
            @JsonProperty("DiscountID")
            private String DiscountID;

            @JsonProperty("ShowID")
            private String ShowID;

            @JsonProperty("TicketTypeID")
            private String TicketTypeID;

            @JsonProperty("Name")
            private String Name;

            @JsonProperty("Description")
            private String Description;

            @JsonProperty("DiscountSymbol")
            private String DiscountSymbol;

            /**
             * Filled through setDiscountValue, which takes the raw text and tolerates empty or
             * malformed values.
             */
            private float DiscountValue;

            @JsonProperty("MinTix")
            private int MinTix;

            @JsonProperty("MaxTix")
            private int MaxTix;

            @JsonProperty("IsPublic")
            private String IsPublic;

            @JsonProperty("LogoPath")
            private String LogoPath;

            @JsonProperty("ServiceID")
            private int ServiceID;

            @JsonProperty("IsUnique")
            private String IsUnique;

            @JsonProperty("PricingClassID")
            private String PricingClassID;

            @JsonProperty("LoyaltyClubID")
            private int LoyaltyClubID;
            /**
             * Counter that is not part of the reply fields above; it starts at 0, goes up by one
             * for each incementActiveTickets call, and returns to 0 on reset.
             */
            private int activeTickets =0;

            public int getActiveTickets() {
                return activeTickets;
            }

            public void incementActiveTickets(){
                activeTickets++;
            }

            public String getDiscountID() {
                return DiscountID;
            }

            public String getShowID() {
                return ShowID;
            }

            public String getTicketTypeID() {
                return TicketTypeID;
            }

            public String getName() {
                return Name;
            }

            public String getDescription() {
                return Description;
            }

            public String getDiscountSymbol() {
                return DiscountSymbol;
            }

            public float getDiscountValue() {
                return DiscountValue;
            }
            @JsonProperty("DiscountValue")
            public void setDiscountValue(String discountValue){
                float parsedValue = 0;
                if(Utils.isNotEmpty(discountValue)){
                    try {
                        parsedValue = Float.parseFloat(discountValue);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                DiscountValue = parsedValue;
            }

            public int getMinTix() {
                return MinTix;
            }

            public int getMaxTix() {
                return MaxTix;
            }

            /**
             * The flag arrives as text; only the exact string "1" yields true, and null, "0" or
             * any other value yields false.
             */
            public boolean getIsPublic() {
                return "1".equals(IsPublic);
            }

            public String getLogoPath() {
                return LogoPath;
            }

            public int getServiceID() {
                return ServiceID;
            }

            public String getIsUnique() {
                return IsUnique;
            }

            public String getPricingClassID() {
                return PricingClassID;
            }

            public int getLoyaltyClubID() {
                return LoyaltyClubID;
            }

            /**
             * Clears only the counter; the discount data parsed from the reply is left unchanged.
             */
            public void reset(){
                activeTickets=0;
            }
        }

    }

    /**
     * Show block of the reply, with the start time and location kept as raw strings.
     */
    public static class OrderShow {
        @JsonProperty("ShowID")
        private String ShowID;

        @JsonProperty("EventID")
        private String EventID;

        @JsonProperty("Name")
        private String Name;

        @JsonProperty("StartTime")
        private String StartTime;

        @JsonProperty("Location")
        private String Location;
        @JsonProperty("Logo")
        private String Logo;

        public String getLocation() {
            return Location;
        }

        public String getStartTime() {
            return StartTime;
        }
    }

    /**
     * Wrapper matching the "Tix" array inside the Tickets block.
     */
    public static class Tickets {
        @JsonProperty("Tix")
        private ArrayList<Ticket> ticketsArrayList;

        public ArrayList<Ticket> getTicketsArrayList() {
            return ticketsArrayList;
        }

        /**
         * One ticket of the order; the overridden getters expose its parsed prices, discount and
         * seat captions through the TicketInfo type, so code written against TicketInfo can read
         * them.
         */
        public static class Ticket extends TicketInfo {
            @JsonProperty("TicketID")
            private String TicketID;

            @JsonProperty("ShowID")
            private String ShowID;

            @JsonProperty("SectorID")
            private String SectorID;

            @JsonProperty("PricingClassID")
            private String PricingClassID;

            @JsonProperty("StatusID")
            private String StatusID;

            @JsonProperty("BarCode")
            private String BarCode;

            @JsonProperty("Passed")
            private String Passed;

            @JsonProperty("TicketTypeID")
            private String TicketTypeID;

            /**
             * Discount and the Price floats below are not bound directly but filled by the string
             * setters further down, so their values are whatever Utils.parseFlaot returns for the
             * reply's text.
             */
            private float Discount;

            @JsonProperty("DiscountID")
            private String DiscountID;

            private float Price;

            /**
             * Unlike Price, SalePrice and PriceReservation stay raw strings with no conversion.
             */
            @JsonProperty("SalePrice")
            private String SalePrice;

            private float PriceDelivery;

            private float PriceExtras;

            private float PriceBO;

            @JsonProperty("ShowStatusID")
            private String ShowStatusID;

            @JsonProperty("DateTimeStart")
            private String DateTimeStart;

            @JsonProperty("ShowName")
            private String ShowName;

            @JsonProperty("EventID")
            private String EventID;

            @JsonProperty("EventTypeID")
            private String EventTypeID;

            @JsonProperty("ETicketTemplateID")
            private String ETicketTemplateID;

            @JsonProperty("VenueName")
            private String VenueName;


            @JsonProperty("SectorCaption")
            private String SectorCaption;

            @JsonProperty("RowCaption")
            private String RowCaption;

            @JsonProperty("SeatCaption")
            private String SeatCaption;

            @JsonProperty("SectorTypeCaption")
            private String SectorTypeCaption;

            @JsonProperty("CityName")
            private String CityName;

            @JsonProperty("TicketCanBePrinted")
            private String TicketCanBePrinted;

            @JsonProperty("CommissionsIncluded")
            private String CommissionsIncluded;

            @JsonProperty("Extras")
            private TicketExtras extras;

            @JsonProperty("PriceReservation")
            private String PriceReservation;

            /**
             * Jackson calls this setter and the four after it for their keys, and each passes the
             * string through Utils.parseFlaot before storing the float.
             */
            @JsonProperty("PriceExtras")
            public void setPriceExtras(String priceExtras) {
                this.PriceExtras = Utils.parseFlaot(priceExtras);
            }

            @JsonProperty("Discount")
            public void setDiscount(String discount) {
                this.Discount = Utils.parseFlaot(discount);
            }

            @JsonProperty("PriceDelivery")
            public void setPriceDelivery(String priceDelivery) {
                this.PriceDelivery = Utils.parseFlaot(priceDelivery);
            }

            @JsonProperty("Price")
            public void setPrice(String price) {
                this.Price = Utils.parseFlaot(price);
            }

            @JsonProperty("PriceBO")
            public void setPriceBO(String priceBO) {
                this.PriceBO = Utils.parseFlaot(priceBO);
            }

            public String getTicketID() {
                return TicketID;
            }

            public String getShowID() {
                return ShowID;
            }

            public String getSectorID() {
                return SectorID;
            }

            public String getPricingClassID() {
                return PricingClassID;
            }

            public String getStatusID() {
                return StatusID;
            }

            public String getBarCode() {
                return BarCode;
            }

            public String getPassed() {
                return Passed;
            }

            public String getTicketTypeID() {
                return TicketTypeID;
            }

            @Override
            public float getDiscount() {
                return Discount;
            }

            public String getDiscountID() {
                return DiscountID;
            }

            @Override
            public float getPrice() {
                return Price;
            }

            public String getSalePrice() {
                return SalePrice;
            }

            @Override
            public float getPriceDelivery() {
                return PriceDelivery;
            }

            @Override
            public float getPriceExtras() {
                return PriceExtras;
            }

            @Override
            public float getPriceBO() {
                return PriceBO;
            }

            public String getShowStatusID() {
                return ShowStatusID;
            }

            public String getDateTimeStart() {
                return DateTimeStart;
            }

            public String getShowName() {
                return ShowName;
            }

            public String getEventID() {
                return EventID;
            }

            public String getEventTypeID() {
                return EventTypeID;
            }

            public String getETicketTemplateID() {
                return ETicketTemplateID;
            }

            public String getVenueName() {
                return VenueName;
            }

            @Override
            public String getSectorCaption() {
                return SectorCaption;
            }

            @Override
            public String getRowCaption() {
                return RowCaption;
            }

            @Override
            public String getSeatCaption() {
                return SeatCaption;
            }

            @Override
            public String getSectorTypeCaption() {
                return SectorTypeCaption;
            }

            public String getCityName() {
                return CityName;
            }

            public String getTicketCanBePrinted() {
                return TicketCanBePrinted;
            }

            public String getCommissionsIncluded() {
                return CommissionsIncluded;
            }

            /**
             * The ticket must have had an Extras block; without one, extras is null and this call
             * throws NullPointerException.
             */
            public ArrayList<TicketExtras.TicketExtra> getExtras() {
                return extras.getTicketExtraArrayList();
            }

            public String getPriceReservation() {
                return PriceReservation;
            }

            /**
             * Per-ticket extras under an "Extra" array, each entry being an ExtraID and a
             * Quantity, both kept as text.
             */
            public static class TicketExtras {
                @JsonProperty("Extra")
                private ArrayList<TicketExtra> ticketExtraArrayList;

                public ArrayList<TicketExtra> getTicketExtraArrayList() {
                    return ticketExtraArrayList;
                }

                public static class TicketExtra {
                    @JsonProperty("ExtraID")
                    private String ExtraID;

                    @JsonProperty("Quantity")
                    private String Quantity;

                    public String getExtraID() {
                        return ExtraID;
                    }

                    public String getQuantity() {
                        return Quantity;
                    }
                }
            }
        }
    }

    /**
     * Order-level list of extras, separate from the ID-and-quantity entries in each ticket's
     * TicketExtras.
     */
    public static class Extras {
        @JsonProperty("Extra")
        private ArrayList<Extra> extraArrayList;

        public ArrayList<Extra> getExtraArrayList() {
            return extraArrayList;
        }

        public static class Extra {
            @JsonProperty("ExtraID")
            private String ExtraID;

            @JsonProperty("ExtraName")
            private String ExtraName;

            @JsonProperty("ExtraDescription")
            private String ExtraDescription;

            /**
             * AutoSelected, IsRequired and ForReservation are returned as raw text flags; unlike
             * OrderDiscount.getIsPublic, nothing here converts them to boolean.
             */
            @JsonProperty("AutoSelected")
            private String AutoSelected;

            /**
             * Price is kept as raw text here, unlike the ticket prices, which are parsed into
             * floats.
             */
            @JsonProperty("Price")
            private String Price;

            @JsonProperty("IsRequired")
            private String IsRequired;

            @JsonProperty("ForReservation")
            private String ForReservation;

            public String getExtraID() {
                return ExtraID;
            }

            public String getExtraName() {
                return ExtraName;
            }

            public String getExtraDescription() {
                return ExtraDescription;
            }

            public String getAutoSelected() {
                return AutoSelected;
            }

            public String getPrice() {
                return Price;
            }

            public String getIsRequired() {
                return IsRequired;
            }

            public String getForReservation() {
                return ForReservation;
            }
        }
    }
}
