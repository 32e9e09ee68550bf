/*
 * Supplies App Check tokens by chaining three asynchronous steps. It fetches a server challenge,
 * has the attestation manager turn that challenge into an attestation token, and exchanges that
 * token with the server for an App Check token. The blocking exchange calls run on the executor
 * through Tasks.call, while the attestation step already returns its own Task. Each link uses
 * onSuccessTask, so the first failure or thrown exception fails the returned Task and skips every
 * later step. All collaborators are fixed at construction and shared by every getToken call.
 */
package app.integrity;

import attestation.AttestationManager;
import attestation.AttestationManagerFactory;
import attestation.AttestationRequest;
import attestation.AttestationResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.firebase.FirebaseApp;

import exchange.AccessToken;
import exchange.ExchangeClient;
import exchange.RetryPolicy;
import exchange.TokenResponse;

import com.google.firebase.appcheck.AppCheckProvider;
import com.google.firebase.appcheck.AppCheckToken;

public class IntegrityTokenClient implements AppCheckProvider {

  private final String projectNumber;
  private final AttestationManager attestationManager;
  private final ExchangeClient exchangeClient;
  private final ExecutorService executor;
  private final RetryPolicy retryPolicy;

  /**
   * Package-private; takes each dependency as given instead of building it from a FirebaseApp.
   */
  IntegrityTokenClient(
      String projectNumber,
      AttestationManager attestationManager,
      ExchangeClient exchangeClient,
      ExecutorService executorService,
      RetryPolicy retryPolicy) {
    this.projectNumber = projectNumber;
    this.attestationManager = attestationManager;
    this.exchangeClient = exchangeClient;
    this.executor = executorService;
    this.retryPolicy = retryPolicy;
  }

  /**
   * Uses the app's GCM sender id as the project number, which requestToken later parses as a long.
   * A cached thread pool creates threads as needed and reuses idle ones.
   */
  public IntegrityTokenClient(FirebaseApp app) {
    this(
        app.getOptions().getGcmSenderId(),
        AttestationManagerFactory.create(app.getApplicationContext()),
        new ExchangeClient(app),
        Executors.newCachedThreadPool(),
        new RetryPolicy());
  }

  /**
   * Yields the attestation result, not the challenge: the challenge request runs on the executor,
   * and its parsed response feeds requestToken.
   */
  private Task<AttestationResponse> fetchChallenge() {
    EmptyJsonRequest challengeRequest = new EmptyJsonRequest();
    return Tasks.call(executor, () -> requestChallenge(challengeRequest))
        .onSuccessTask(challengeResponse -> requestToken(challengeResponse));
  }

  private ChallengeResponse requestChallenge(EmptyJsonRequest requestBody) throws Exception {
    String responseBody =
        exchangeClient.generateChallenge(requestBody.toJson().getBytes("UTF-8"), retryPolicy);
    return ChallengeResponse.parse(responseBody);
  }

  private Task<AttestationResponse> requestToken(ChallengeResponse challengeResponse) throws Exception {
    // If the sender id is not a decimal number, Long.parseLong throws, and that exception fails
    // the whole chain.
    return attestationManager.requestToken(
        AttestationRequest.builder()
            .setProjectNumber(Long.parseLong(projectNumber))
            .setNonce(challengeResponse.getChallenge())
            .build());
  }

  private TokenResponse sendTokenRequest(IntegrityTokenRequest integrityTokenRequest)
      throws Exception {
    return exchangeClient.exchangeToken(
        integrityTokenRequest.toJson().getBytes("UTF-8"), ExchangeClient.PLAY_INTEGRITY, retryPolicy);
  }

  private Task<TokenResponse> buildTokenRequest(AttestationResponse token)
      throws Exception {
    IntegrityTokenRequest integrityTokenRequest =
        new IntegrityTokenRequest(token.getToken());
    return Tasks.call(executor, () -> sendTokenRequest(integrityTokenRequest));
  }

  /**
   * Completes at once with the converted token. An exception from AccessToken.fromResponse fails
   * the chain instead.
   */
  private static Task<AppCheckToken> decodeToken(TokenResponse response)
      throws Exception {
    return Tasks.forResult(AccessToken.fromResponse(response));
  }

  @Override
  public Task<AppCheckToken> getToken() {
    return fetchChallenge()
        .onSuccessTask(response -> buildTokenRequest(response))
        .onSuccessTask(response -> decodeToken(response));
  }
}
