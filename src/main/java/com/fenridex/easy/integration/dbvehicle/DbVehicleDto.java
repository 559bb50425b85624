/*
 * Mutable holder for one vehicle with sixteen String fields and no numeric id; each accessor only
 * stores or returns its field. Nothing here parses or validates, so values such as engineCapacity,
 * power or numberSeats keep whatever text they are given. Arithmetic on them needs an explicit
 * parse, which throws NumberFormatException on text such as an empty string.
 */
package com.fenridex.easy.integration.dbvehicle;

/**
 * One row of the febiac table, every column held as text.
 */
public class DbVehicleDto {
	/**
	 * cabrio, fourWd and sportsCar are Strings, not booleans, so an unset one is null and any test
	 * on them must compare text with equals.
	 */
	private String cabrio;
	private String carType;
	private String engineCapacity;
	private String fourWd;
	private String fuelType;
	private String make;
	private String maxAllowedMass;
	private String model;
	private String numberSeats;
	private String power;
	/**
	 * priceVat is text as well, so decimals and separators stay exactly as given.
	 */
	private String priceVat;
	private String pva;
	private String sportsCar;
	private String tmc;
	private String type;
	/**
	 * Nothing here enforces that uniqueId is unique or non-null.
	 */
	private String uniqueId;

	public String getCabrio() {
		return cabrio;
	}

	public void setCabrio(String cabrio) {
		this.cabrio = cabrio;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getEngineCapacity() {
		return engineCapacity;
	}

	public void setEngineCapacity(String engineCapacity) {
		this.engineCapacity = engineCapacity;
	}

	public String getFourWd() {
		return fourWd;
	}

	public void setFourWd(String fourWd) {
		this.fourWd = fourWd;
	}

	public String getFuelType() {
		return fuelType;
	}

	public void setFuelType(String fuelType) {
		this.fuelType = fuelType;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getMaxAllowedMass() {
		return maxAllowedMass;
	}

	public void setMaxAllowedMass(String maxAllowedMass) {
		this.maxAllowedMass = maxAllowedMass;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getNumberSeats() {
		return numberSeats;
	}

	public void setNumberSeats(String numberSeats) {
		this.numberSeats = numberSeats;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getPriceVat() {
		return priceVat;
	}

	public void setPriceVat(String priceVat) {
		this.priceVat = priceVat;
	}

	public String getPva() {
		return pva;
	}

	public void setPva(String pva) {
		this.pva = pva;
	}

	public String getSportsCar() {
		return sportsCar;
	}

	public void setSportsCar(String sportsCar) {
		this.sportsCar = sportsCar;
	}

	public String getTmc() {
		return tmc;
	}

	public void setTmc(String tmc) {
		this.tmc = tmc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
}
