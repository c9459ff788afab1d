/*
 * Binds the order confirmation reply, adding the available payments and the allowed transfer price
 * range to what PurchaseConfirmOrderResponse inherits from PurchaseCreateOrderResponse. Payments
 * wraps two lists: the payment entries under Payment and, one level deeper, the payment types
 * under Ptypes and then PType. getPaymentTypes removes that extra level, so callers get the type
 * list in one call.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class PurchaseConfirmOrderResponse extends PurchaseCreateOrderResponse {
    private static final long serialVersionUID = -4439746835885513023L;

    @JsonProperty("Payments")
    private Payments Payments;

    /**
     * Lower and upper transfer price as sent by the server, held as float.
     */
    @JsonProperty("MinTransferPrice")
    private float MinTransferPrice;

    @JsonProperty("MaxTransferPrice")
    private float MaxTransferPrice;

    public Payments getPayments() {
        return Payments;
    }

    public float getMinTransferPrice() {
        return MinTransferPrice;
    }

    public float getMaxTransferPrice() {
        return MaxTransferPrice;
    }

    /**
     * Container matching the JSON object under Payments.
     */
    public static class Payments {
        @JsonProperty("Payment")
        private ArrayList<Payment> paymentList;

        @JsonProperty("Ptypes")
        private PaymentTypes paymentTypes;

        /**
         * Returns null when Ptypes was absent, and otherwise the inner PType list, which is itself
         * null if that key was missing; callers must handle both cases the same way.
         */
        public ArrayList<PaymentTypes.PaymentType> getPaymentTypes() {
            if (paymentTypes == null)
                return null;
            else
                return paymentTypes.getPaymentTypesList();
        }

        public ArrayList<Payment> getPaymentList() {
            return paymentList;
        }

        /**
         * Exists only to mirror the extra JSON object that holds the PType array.
         */
        public static class PaymentTypes {
            @JsonProperty("PType")
            private ArrayList<PaymentType> paymentTypesList;

            public ArrayList<PaymentType> getPaymentTypesList() {
                return paymentTypesList;
            }

            /**
             * One payment method type; its Discount is kept as a string, while Payment binds
             * Discount as an int, so the same key carries different types in the two classes.
             */
            public static class PaymentType {
                @JsonProperty("PaymentTypeID")
                private int PaymentTypeID;

                @JsonProperty("Name")
                private String Name;

                @JsonProperty("Description")
                private String Description;

                @JsonProperty("Help")
                private String Help;

                @JsonProperty("PriceTransfer")
                private float PriceTransfer;

                @JsonProperty("Discount")
                private String Discount;

                public int getPaymentTypeID() {
                    return PaymentTypeID;
                }

                public String getName() {
                    return Name;
                }

                public String getDescription() {
                    return Description;
                }

                public String getHelp() {
                    return Help;
                }

                public float getPriceTransfer() {
                    return PriceTransfer;
                }

                public String getDiscount() {
                    return Discount;
                }

                /**
                 * Setters cover id, name, description and help; PriceTransfer and Discount have no
                 * setter here and keep their bound values.
                 */
                public void setPaymentTypeID(int paymentTypeID) {
                    PaymentTypeID = paymentTypeID;
                }

                public void setName(String name) {
                    Name = name;
                }

                public void setDescription(String description) {
                    Description = description;
                }

                public void setHelp(String help) {
                    Help = help;
                }

            }
        }

        /**
         * One payment entry; here PType is an int, whereas in PaymentTypes the same key names the
         * list of type objects.
         */
        public static class Payment {
            @JsonProperty("PType")
            private int PType;

            @JsonProperty("ID")
            private int ID;

            @JsonProperty("Name")
            private String Name;

            @JsonProperty("Logo")
            private String Logo;

            @JsonProperty("PriceTransfer")
            private float PriceTransfer;

            @JsonProperty("Discount")
            private int Discount;

            public int getID() {
                return ID;
            }

            public int getPType() {
                return PType;
            }

            public String getName() {
                return Name;
            }

            public String getLogo() {
                return Logo;
            }

            public float getPriceTransfer() {
                return PriceTransfer;
            }

            public int getDiscount() {
                return Discount;
            }

            /**
             * Setters exist for id, type, name and logo; price and discount have none.
             */
            public void setID(int ID) {
                this.ID = ID;
            }

            public void setPType(int PType) {
                this.PType = PType;
            }

            public void setName(String name) {
                Name = name;
            }

            public void setLogo(String logo) {
                Logo = logo;
            }

        }
    }
}
