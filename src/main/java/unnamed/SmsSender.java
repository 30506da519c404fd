package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import calrarel.CalraRel;

final class SmsSender extends Thread
   {
      private final ActivationForm form;

      static
      {
         CalraRel.classLoaded("b");
      }

      SmsSender(ActivationForm form)
      {
         this.form=form;
      }

      public final void run()
      {
         try
         {
            CountryInfo country=form.country;
            MessageConnection messageConnection=(MessageConnection)Connector.open(new StringBuffer("sms://").append(country.smsNumber).toString());
            TextMessage message=(TextMessage)messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(country.smsText);
            messageConnection.send(message);
            DemoShellActivator.ref.getAppProperty("RFTDSsmsSent");
         }
         catch (SecurityException e)
         {
            new AlertForm("Error", "You should allow the program to send SMS to activate the game. Allow it next time.").showModal(ActivationForm.getShell(form).display);
            DemoShellActivator.ref.getAppProperty("RFTDSsmsRejected");
         }
         catch (IOException e)
         {
            new AlertForm("Error", "Unable to deliver SMS. Make sure that you have enough money and you are withing the coverage area of cellular network").showModal(ActivationForm.getShell(form).display);
            DemoShellActivator.ref.getAppProperty("RFTDSsmsRejected");
         }
         catch (Exception e)
         {
            new AlertForm("Error", new StringBuffer("Unknown error at sendSms ").append(e.getMessage()).toString()).showModal(ActivationForm.getShell(form).display);
            DemoShellActivator.ref.getAppProperty("RFTDSsmsRejected");
         }
         ActivationForm.setBusy(this.form, false);
      }

      public static void staticClinitSuperClone() {
         CalraRel.classLoaded("b");
      }

      public static void staticSuperCleaningRoutine() {
      }

   }
