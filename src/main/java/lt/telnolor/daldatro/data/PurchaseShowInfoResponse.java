/*
 * Maps one show's purchase data from JSON onto nested Jackson-bound objects: the show, its seat
 * blocks, prices, presales, sectors, discounts and a venue image. Each list arrives wrapped in an
 * object whose singular key holds the array. For example, {"Blocks":{"Block":[...]}} becomes a
 * Blocks holder, and the outer getters unwrap its ArrayList. Prices.Price and Blocks.Block both
 * carry an int PricingClassID, and PriceBlocks pairs one Price with a list of Blocks. The
 * priceBlockList array of those pairs has no JsonProperty annotation and is stored through
 * setPriceBlockList. Money, counts and dates are mostly kept as the server's strings, and nothing
 * here parses them.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class PurchaseShowInfoResponse extends BaseResponse {
    private static final long serialVersionUID = 5515221522031973169L;

    /**
     * The "Show" key fills this field, and getShow hands back this same object rather than a copy.
     */
    @JsonProperty("Show")
    private Show showInfo;

    @JsonProperty("Blocks")
    private Blocks blocks;

    @JsonProperty("Prices")
    private Prices prices;

    @JsonProperty("Presales")
    private PreSales preSales;

    @JsonProperty("Sectors")
    private Sectors sectors;

    @JsonProperty("Discounts")
    private Discounts discounts;

    /**
     * Starts null. setPriceBlockList stores the caller's array by reference, and getPriceBlockList
     * returns that same array, so an edit made through either side is seen by both.
     */
    private PriceBlocks[] priceBlockList;

    @JsonProperty("VenueImg")
    private String venueImg;

    public Show getShow() {
        return showInfo;
    }

    /**
     * Unwraps the Blocks holder to its Block list. The list returned is the parsed one itself, so
     * changing it changes this response.
     */
    public ArrayList<Blocks.Block> getBlocks() {
        return blocks.getBlocksArray();
    }

    /**
     * Returns null when the Presales key was absent, and also when it was present but held no
     * Presale array. Callers must check for null in both cases rather than expect an empty list.
     */
    public ArrayList<PreSales.PreSale> getPreSaleArray() {
        if (preSales != null) {
            return preSales.getPreSales();
        } else {
            return null;
        }
    }

    /**
     * Unwraps Prices to its Price list and returns the live parsed list, as getBlocks does.
     */
    public ArrayList<Prices.Price> getPrices() {
        return prices.getPricesArray();
    }

    public PriceBlocks[] getPriceBlockList() {
        return priceBlockList;
    }

    public void setPriceBlockList(PriceBlocks[] priceBlockList) {
        this.priceBlockList = priceBlockList;
    }

    public String getVenueImg() {
        return venueImg;
    }

    /**
     * Wraps the "Sector" array, where each Sector pairs a SectorID with a Caption. Block refers to
     * a sector by the same SectorID string.
     */
    static public class Sectors {
        @JsonProperty("Sector")
        private ArrayList<Sector> sectors;

        static public class Sector {

            @JsonProperty("SectorID")
            private String SectorID;

            @JsonProperty("Caption")
            private String Caption;

            public String getSectorID() {
                return SectorID;
            }

            public String getCaption() {
                return Caption;
            }
        }
    }

    /**
     * Holder for the "Presale" array. getPreSales returns null when that key is missing.
     */
    static public class PreSales {
        @JsonProperty("Presale")
        private ArrayList<PreSale> preSales;

        public ArrayList<PreSale> getPreSales() {
            return preSales;
        }

        /**
         * One presale entry. ValidFrom and ValidTo stay as the received strings, so any date
         * comparison must parse them first. MaxTix, LoyaltyClubID and PresaleTypeID are ints and
         * read 0 when their keys are absent.
         */
        static public class PreSale {
            final static public int LOYALITY_CLUB = 1;
            final static public int CODE = 2;
            final static public int OMNI_ID = 3;

            @JsonProperty("PresaleID")
            private String PresaleID;

            @JsonProperty("PresaleCaption")
            private String PresaleCaption;

            @JsonProperty("PresaleDescription")
            private String PresaleDescription;

            @JsonProperty("ValidFrom")
            private String ValidFrom;

            @JsonProperty("ValidTo")
            private String ValidTo;

            @JsonProperty("MaxTix")
            private int MaxTix;

            @JsonProperty("LoyaltyClubID")
            private int LoyaltyClubID;

            @JsonProperty("LoyaltyClub")
            private String LoyaltyClub;

            @JsonProperty("PresaleTypeID")
            private int PresaleTypeID;

            public String getPresaleID() {
                return PresaleID;
            }

            public String getPresaleCaption() {
                return PresaleCaption;
            }

            public String getPresaleDescription() {
                return PresaleDescription;
            }

            public String getValidFrom() {
                return ValidFrom;
            }

            public String getValidTo() {
                return ValidTo;
            }

            public int getMaxTix() {
                return MaxTix;
            }

            public int getLoyaltyClubID() {
                return LoyaltyClubID;
            }

            public String getLoyaltyClub() {
                return LoyaltyClub;
            }

            public int getPresaleTypeID() {
                return PresaleTypeID;
            }
        }


    }


    /**
     * Holder for the "Price" array that getPrices unwraps.
     */
    static public class Prices {
        @JsonProperty("Price")
        private ArrayList<Price> prices;

        /**
         * PricingClassID is an int, the same type Block uses for its PricingClassID, so a price
         * and a block compare with ==. TicketPrice and MinTix are kept as strings.
         */
        static public class Price {
            @JsonProperty("PricingClassID")
            private int PricingClassID;

            @JsonProperty("PricingClass")
            private String PricingClass;

            @JsonProperty("Color")
            private String Color;

            @JsonProperty("TicketPrice")
            private String TicketPrice;

            @JsonProperty("MinTix")
            private String MinTix;

            public int getPricingClassID() {
                return PricingClassID;
            }

            public String getPricingClass() {
                return PricingClass;
            }

            public String getColor() {
                return Color;
            }

            public String getTicketPrice() {
                return TicketPrice;
            }

            public String getMinTix() {
                return MinTix;
            }
        }

        public ArrayList<Price> getPricesArray() {
            return prices;
        }
    }


    /**
     * Holder for the "Block" array that getBlocks unwraps.
     */
    static public class Blocks {

        @JsonProperty("Block")
        private ArrayList<Block> blocks;


        public ArrayList<Block> getBlocksArray() {
            return blocks;
        }

        /**
         * A seat block is tied to a sector by its SectorID string and to a price by its int
         * PricingClassID. PriceTicket, PriceDelivery and PriceBO come as strings with separate
         * caption strings, and no sum or conversion happens here.
         */
        static public class Block {
            @JsonProperty("BlockID")
            private String BlockID;

            @JsonProperty("Caption")
            private String Caption;

            @JsonProperty("PricingClassID")
            private int PricingClassID;

            @JsonProperty("Color")
            private String Color;

            @JsonProperty("SectorID")
            private String SectorID;

            @JsonProperty("SectorType")
            private String SectorType;

            @JsonProperty("PriceTicket")
            private String PriceTicket;

            @JsonProperty("PriceDelivery")
            private String PriceDelivery;

            @JsonProperty("PriceDeliveryCaption")
            private String PriceDeliveryCaption;

            @JsonProperty("PriceBO")
            private String PriceBO;

            @JsonProperty("PriceBOCaption")
            private String PriceBOCaption;

            /**
             * Null when the "Extras" key is absent. The Extra list inside has package-private
             * access and no getter, so only code in this package can read it.
             */
            @JsonProperty("Extras")
            private Extras extras;


            public String getBlockID() {
                return BlockID;
            }

            public int getPricingClassID() {
                return PricingClassID;
            }

            public String getSectorID() {
                return SectorID;
            }

            public String getCaption() {
                return Caption;
            }

            public String getSectorType() {
                return SectorType;
            }

            public String getColor() {
                return Color;
            }

            public String getPriceTicket() {
                return PriceTicket;
            }

            public String getPriceDelivery() {
                return PriceDelivery;
            }

            public String getPriceDeliveryCaption() {
                return PriceDeliveryCaption;
            }

            public String getPriceBO() {
                return PriceBO;
            }

            public String getPriceBOCaption() {
                return PriceBOCaption;
            }

            public Extras getExtras() {
                return extras;
            }

            static public class Extras {
                @JsonProperty("Extra")
                ArrayList<Extra> extras;

                /**
                 * A Fee and a Price, both kept as the raw strings.
                 */
                static public class Extra {
                    @JsonProperty("Fee")
                    private String Fee;

                    @JsonProperty("Price")
                    private String Price;

                    public String getFee() {
                        return Fee;
                    }

                    public String getPrice() {
                        return Price;
                    }
                }

            }
        }
    }


    /**
     * Flags such as IsForWebSale, IsSoldOut and IsSoonOnSale are strings. IsShowOnPresale and
     * TicketLimit are ints that read 0 when missing, so callers test the two kinds differently.
     */
    static public class Show {
        @JsonProperty("ShowID")
        private String ShowID;

        @JsonProperty("IsShowOnPresale")
        private int IsShowOnPresale;

        @JsonProperty("TicketTimeout")
        private String TicketTimeout;

        @JsonProperty("TicketLimit")
        private int TicketLimit;

        @JsonProperty("ShowCaption")
        private String ShowCaption;

        @JsonProperty("DateTimeStart")
        private String DateTimeStart;

        @JsonProperty("DateTimeEnd")
        private String DateTimeEnd;

        @JsonProperty("SalesStartTime")
        private String SalesStartTime;

        @JsonProperty("IsForWebSale")
        private String IsForWebSale;

        @JsonProperty("IsSoldOut")
        private String IsSoldOut;

        @JsonProperty("IsSoonOnSale")
        private String IsSoonOnSale;

        @JsonProperty("ShowStatusID")
        private String ShowStatusID;

        private String ArenaCaption;
        private String CityCaption;

        @JsonProperty("ShowImg")
        private String ShowImg;


        @JsonProperty("ArenaCaption")
        public void setCityCaption(String cityCaption) {
            CityCaption = cityCaption == null ? "" : cityCaption;
        }

        @JsonProperty("CityCaption")
        public void setArenaCaption(String arenaCaption) {
            ArenaCaption = arenaCaption == null ? "" : arenaCaption;
        }

        public String getShowID() {
            return ShowID;
        }

        public void setShowID(String showID) {
            ShowID = showID;
        }

        public int getIsShowOnPresale() {
            return IsShowOnPresale;
        }

        public String getTicketTimeout() {
            return TicketTimeout;
        }

        public int getTicketLimit() {
            return TicketLimit;
        }

        public String getShowCaption() {
            return ShowCaption;
        }

        public String getDateTimeStart() {
            return DateTimeStart;
        }

        public String getDateTimeEnd() {
            return DateTimeEnd;
        }

        public String getSalesStartTime() {
            return SalesStartTime;
        }

        public String getIsForWebSale() {
            return IsForWebSale;
        }

        public String getIsSoldOut() {
            return IsSoldOut;
        }

        public String getIsSoonOnSale() {
            return IsSoonOnSale;
        }

        public String getShowStatusID() {
            return ShowStatusID;
        }

        /**
         * Null if setArenaCaption was never called. That setter turns a null argument into "", so
         * once it has run this getter never returns null.
         */
        public String getArenaCaption() {
            return ArenaCaption;
        }

        public String getCityCaption() {
            return CityCaption;
        }

        public String getShowImg() {
            return ShowImg;
        }
    }

    /**
     * Wraps the "Discount" array. Each Discount keeps Caption, Symbol, Value and PricingClassID as
     * strings, so its PricingClassID needs converting before it can be matched with the int one on
     * Price and Block.
     */
    static public class Discounts {
        @JsonProperty("Discount")
        private ArrayList<Discount> discounts;

        static public class Discount {
            @JsonProperty("Caption")
            private String Caption;

            @JsonProperty("Symbol")
            private String Symbol;

            @JsonProperty("Value")
            private String Value;

            @JsonProperty("PricingClassID")
            private String PricingClassID;
        }
    }


    /**
     * Both fields start null and hold plain references set by the setters. The class itself does
     * not compare PricingClassIDs, so whoever fills it decides which blocks go with the price.
     */
    static public class PriceBlocks {
        private Prices.Price price;
        private ArrayList<Blocks.Block> blockList;


        public Prices.Price getPrice() {
            return price;
        }

        public void setPrice(Prices.Price price) {
            this.price = price;
        }

        public ArrayList<Blocks.Block> getBlockList() {
            return blockList;
        }

        public void setBlockList(ArrayList<Blocks.Block> blockList) {
            this.blockList = blockList;
        }
    }
}
