package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import com.garmevo.terrix.Application.GMidlet;

import calrarel.Phone;

public class ShellTest extends Phone
{
    private static String promptText()
    {
        Form form = (Form) Phone.screen();
        return form.getTitle() + ": " + ((StringItem) form.get(0)).getText();
    }

    private static void waitForPrompt() throws Exception
    {
        Phone.waitFor(() -> Phone.screen() instanceof ActivationForm && ((Form) Phone.screen()).size() > 0, 12000);
    }

    @Test
    public void firstStartShowsTheCountryListAndNoGame() throws Exception
    {
        Phone.start();
        Thread.sleep(1000);
        assertTrue(Phone.screen() instanceof CountrySelector);
        assertNull(GMidlet.midlet);
    }

    @Test
    public void chosenCountryIsStoredAndSkipsTheListNextTime() throws Exception
    {
        Phone.start();
        Phone.select(0);
        assertEquals("ru", new RmsStore("hrhf").getValue("country"));
        Phone.waitFor(() -> GMidlet.midlet != null, 2000);
        Phone.stop();
        Phone.start();
        assertTrue(Phone.screen() instanceof ActivationForm);
    }

    @Test
    public void releaseStartsTheGameBehindTheShellThenPromptsInRussianForRussia() throws Exception
    {
        Phone.start();
        Phone.select(0);
        Thread.sleep(300);
        assertNull(GMidlet.midlet);
        Phone.waitFor(() -> GMidlet.midlet != null, 1000);
        assertTrue(Phone.screen() instanceof ActivationForm);
        assertEquals(0, ((Form) Phone.screen()).size());
        waitForPrompt();
        assertEquals("Активация: Вы хотите активировать полную версию игры? Цена: 30 руб.", promptText());
        assertFalse(GMidlet.canvas.isShown());
    }

    @Test
    public void otherCountriesArePromptedInEnglishWithThePrice() throws Exception
    {
        Phone.start();
        Phone.select(1);
        waitForPrompt();
        assertEquals("Activation: Would you like to activate the full game version? Price: 1 EUR", promptText());
    }

    @Test
    public void noEndsTheSuite() throws Exception
    {
        Phone.start();
        Phone.select(1);
        waitForPrompt();
        Phone.press("No");
        Phone.waitFor(() -> !Phone.running() && GMidlet.midlet == null, 3000);
    }

    @Test
    public void yesCannotDeliverTheSmsSoTheErrorShowsThenTheSuiteEnds() throws Exception
    {
        Phone.start();
        Phone.select(1);
        waitForPrompt();
        Phone.press("Yes");
        Phone.waitFor(() -> Phone.screen() instanceof AlertForm, 3000);
        assertEquals("Error", ((Form) Phone.screen()).getTitle());
        assertTrue(Phone.running());
        Phone.press("OK");
        Phone.waitFor(() -> !Phone.running() && GMidlet.midlet == null, 3000);
    }

    @Test
    public void smsSentBringsTheGameToTheFront() throws Exception
    {
        Phone.start();
        Phone.select(1);
        Phone.waitFor(() -> GMidlet.canvas != null, 2000);
        Phone.waitFor(() -> Phone.screen() instanceof ActivationForm, 2000);
        DemoShellActivator.ref.getAppProperty("RFTDSsmsSent");
        Phone.waitFor(() -> Phone.screen() == GMidlet.canvas, 2000);
    }

    @Test
    public void gameExitCleansTheClassesAndANewStartRestoresThem() throws Exception
    {
        Phone.start();
        Phone.select(1);
        Phone.waitFor(() -> GMidlet.canvas != null && StateCanvas.initialized, 3000);
        ((GMidlet) GMidlet.midlet).terminate();
        Phone.waitFor(() -> !Phone.running(), 3000);
        assertNull(DemoShellActivator.ref);
        assertEquals(0, StateCanvas.frameInterval);
        assertFalse(CovertOpsMidlet.optSound);
        Phone.start();
        assertEquals(25, StateCanvas.frameInterval);
        assertTrue(CovertOpsMidlet.optSound);
        assertTrue(Phone.screen() instanceof ActivationForm);
        Phone.waitFor(() -> GMidlet.midlet != null, 2000);
    }
}
