/*
 * Caches one CardResponse driver per card key, built lazily for the card models in a fixed list.
 * The constructor preloads shared drivers keyed by bare model name, and also fills a second map of
 * card type objects. getDriver builds a key from the card ESN and model. It returns the cached
 * driver or creates one bound to that ESN.
 */
package com.renletro.chip;

import com.renletro.am.At102Card;
import com.renletro.am.AtSecurityCard;
import com.renletro.am.At24cCard;
import com.renletro.am.CardResponse;
import com.renletro.am.ClassicCard;
import com.renletro.am.CpuCard;
import com.renletro.am.Sim4428Card;
import com.renletro.am.Sim4442Card;
import com.renletro.am.UserCard;

import java.util.HashMap;

/**
 * 芯片驱动注册表
 */
public class ChipDriverRegistry {

	private static ChipDriverRegistry instance = new ChipDriverRegistry();

	/**
	 * Maps a key string to a CardResponse. Bare model names are preloaded, and ESN/model keys are
	 * added by getDriver.
	 */
	private HashMap drivers = new HashMap();
	
	/** 存储卡片类实例的容器 **/
	private HashMap cards = new HashMap();

	protected ChipDriverRegistry() {
		this.registerDrivers();
		this.registerCards();
	}

	public static ChipDriverRegistry getInstance() {
		return instance;
	}

	/**
	 * AT1608 and AT153 get separate AtSecurityCard instances. The At24cCard argument runs from 0
	 * to 6 for AT24C01 to AT24C64, the same values getDriver uses.
	 */
	private void registerDrivers() {
		// CPU卡
		this.drivers.put("CPU", new CpuCard());

		// AT102卡
		this.drivers.put("AT102", new At102Card(4));

		// SIM4442卡
		this.drivers.put("SIM4442", new Sim4442Card());

		// SIM4428卡
		this.drivers.put("SIM4428", new Sim4428Card());

		// AT24C01卡
		this.drivers.put("AT24C01", new At24cCard(0));

		// AT24C02卡
		this.drivers.put("AT24C02", new At24cCard(1));

		// AT24C04卡
		this.drivers.put("AT24C04", new At24cCard(2));

		// AT24C08卡
		this.drivers.put("AT24C08", new At24cCard(3));

		// AT24C16卡
		this.drivers.put("AT24C16", new At24cCard(4));

		// AT24C32卡
		this.drivers.put("AT24C32", new At24cCard(5));

		// AT24C64卡
		this.drivers.put("AT24C64", new At24cCard(6));

		// AT1608卡
		this.drivers.put("AT1608", new AtSecurityCard());

		// AT153卡
		this.drivers.put("AT153", new AtSecurityCard());
	}
	
	/**
	 * PRO and CPU use the same card class, as do S50 and S70; each entry is its own instance.
	 */
	private void registerCards() {
		/* PRO卡 */
		this.cards.put("PRO", new UserCard("USERCARD"));
		this.cards.put("CPU", new UserCard("USERCARD"));
	
		/* S50卡 */
		this.cards.put("S50", new ClassicCard("USERCARD"));
	
		/* S70卡 */
		this.cards.put("S70", new ClassicCard("USERCARD"));
	}

	public synchronized CardResponse getDriver(String cardESN, String cardModel) {
		// An ESN of USERCARD reuses the preloaded model-only entries; for example, ("USERCARD",
		// "AT24C02") finds At24cCard(1). Any other ESN gets a scoped key; for example, ("E1",
		// "AT24C02") looks up "E1/AT24C02".
		String sKey = "";
		if (cardESN.equals("USERCARD")){
			sKey = cardModel;
		}else{
			sKey = cardESN + "/" + cardModel;
		}
		CardResponse cr = (CardResponse) this.drivers.get(sKey);
		if (cr != null)
			return cr;
		// On a miss the driver is built with the ESN and stored under the key, so later calls for
		// the same ESN and model get the same instance. A model outside this chain yields null.
		if (cardModel.equals("CPU")) {
			// CPU卡
			cr = new CpuCard(cardESN);
		}  else if (cardModel.equals("AT153")) {
			// AT153卡
			cr = new AtSecurityCard(cardESN);
		}  else if (cardModel.equals("AT1608")) {
			// AT1608卡(同AT153)
			cr = new AtSecurityCard(cardESN);
		} else if (cardModel.equals("AT102")) {
		
			// AT102卡
			cr = new At102Card(4, cardESN);
		} else if (cardModel.equals("SIM4442")) {
			// SIM4442卡
			cr = new Sim4442Card(cardESN);
		} else if (cardModel.equals("SIM4428")) {
			// SIM4428卡
			cr = new Sim4428Card(cardESN);
		} else if (cardModel.equals("AT24C01")) {
			// AT24C01卡
			cr = new At24cCard(0, cardESN);
		} else if (cardModel.equals("AT24C02")) {
		
			// AT24C02卡
			cr = new At24cCard(1, cardESN);
		} else if (cardModel.equals("AT24C04")) {
		
			// AT24C04卡
			cr = new At24cCard(2, cardESN);
		} else if (cardModel.equals("AT24C08")) {
		
			// AT24C08卡
			cr = new At24cCard(3, cardESN);
		} else if (cardModel.equals("AT24C16")) {
		
			// AT24C16卡
			cr = new At24cCard(4, cardESN);
		} else if (cardModel.equals("AT24C32")) {
		
			// AT24C32卡
			cr = new At24cCard(5, cardESN);
		} else if (cardModel.equals("AT24C64")) {
		
			// AT24C64卡
			cr = new At24cCard(6, cardESN);
		}
		this.drivers.put(sKey, cr);
		return cr;
	}

}
